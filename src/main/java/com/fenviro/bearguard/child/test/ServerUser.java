/*
 * Plain user record with public fields; the three-argument constructor sets id, nick and headUrl
 * and leaves the others at their defaults.
 */
package com.fenviro.bearguard.child.test;

public class ServerUser {
	public int id=0;
	public String nick;
	public String userName;
	public String headUrl;
	public int vipLevel=0;
	public int sex;
	public String loc;
	public String desc;
	
	public ServerUser(){
		
	}

	public ServerUser(int id,String nick,String headUrl){
		this.id=id;
		this.nick=nick;
		this.headUrl=headUrl;
	}
}
