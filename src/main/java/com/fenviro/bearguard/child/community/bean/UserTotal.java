/*
 * Holds one user's follow, fan, blog, favourite and like totals.
 */
package com.fenviro.bearguard.child.community.bean;

import java.io.Serializable;

public class UserTotal implements Serializable {
    public int followCount;
    public int fansCount;
    public int blogCount;
    public int favorCount;
    public int likeCount;
}
