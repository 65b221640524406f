/*
 * Declares one public interface that has no members.
 */
package kotlin.m

/**
 * Implementers need define nothing to satisfy it.
 */
public interface b_2
