/*
 * Holds one ranking entry: a child user paired with that child's flower count.
 */
package com.fenviro.bearguard.child.me;

import com.fenviro.bearguard.child.user.User;

/**
 * 排行榜
 */

public class Rank {

    public User child;//孩子
    public int flowerCount;//献花数据

    public Rank() {

    }

    public Rank(User child, int flowerCount) {
        this.child = child;
        this.flowerCount = flowerCount;
    }
}
