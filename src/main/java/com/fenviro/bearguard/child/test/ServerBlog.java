/*
 * Plain data holder for a post with public fields and no methods; accessLimit starts at
 * ACCESS_PUBLIC and may be set to ACCESS_PRIVATE.
 */
package com.fenviro.bearguard.child.test;

public class ServerBlog {
	public final static int ACCESS_PUBLIC = 0; // 公开
	public final static int ACCESS_PRIVATE = 1; // 仅自己可见
	
	public String id;
	public String categoryCode;
	public String userId;
	public String[] images; // 多张图片
	public String topicName; // 主题
	public String videoUrl; // 视频
	public int type;
	public int accessLimit=ACCESS_PUBLIC;
	public String content;
	public long publishTime;
}
