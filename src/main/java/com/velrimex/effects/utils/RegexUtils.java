/*
 * Validates emails with a precompiled pattern; null or empty input fails before matching, and an
 * address must end in a dot followed by two or more letters.
 */
package com.velrimex.effects.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks.
 */
public class RegexUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(CharSequence input) {
        return !TextUtils.isEmpty(input) && EMAIL.matcher(input).matches();
    }
}
