/*
 * Holds a topic's name, optional image URL, and its follow, blog and access counts. The
 * constructors set only the name and the image.
 */
package com.fenviro.bearguard.child.community.bean;

public class Topic {
    public String name;
    public String imageUrl;
    public int followCount;
    public int blogCount;
    public int accessCount;

    public Topic() {}

    public Topic(String name) {
        this.name = name;
    }

    public Topic(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }
}
