package com.melsanor.yixin.model.result;

/**
 * A like (ctype 0) or a comment (ctype 1, text cdata) on a post.
 */
public class CommentsResult {
	private int ctype;
	private UserResult user;
	private String cdata;

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public UserResult getUser() {
		return user;
	}

	public void setUser(UserResult user) {
		this.user = user;
	}

	public String getCdata() {
		return cdata;
	}

	public void setCdata(String cdata) {
		this.cdata = cdata;
	}
}
