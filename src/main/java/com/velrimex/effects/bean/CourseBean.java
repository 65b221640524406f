/*
 * Holds one tutorial from the courses call: a title, a cover image URL that CourseAdapter loads,
 * and the link kept in comment.
 */
package com.velrimex.effects.bean;

/**
 * One tutorial. comment holds the course link.
 */
public class CourseBean {
    private String title;
    private String cover;
    private String comment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
