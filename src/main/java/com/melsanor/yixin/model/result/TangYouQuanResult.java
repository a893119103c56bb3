package com.melsanor.yixin.model.result;

import java.util.List;

/**
 * A community post of /api/share/: stype 0 sharing, 1 asking for help; sdata its HTML; stime
 * "yyyy-MM-dd HH:mm:ss"; the author's user, sex and age; its comments and likes and pictures.
 */
public class TangYouQuanResult {
	private Share share;

	public Share getShare() {
		return share;
	}

	public static class Share {
		private int sid;
		private int stype;
		private String sdata;
		private String stime;
		private int sex;
		private int age;
		private UserResult user;
		private List<CommentsResult> comments;
		private List<ImagesResult> images;

		public int getSid() {
			return sid;
		}

		public int getStype() {
			return stype;
		}

		public String getSdata() {
			return sdata;
		}

		public String getStime() {
			return stime;
		}

		public int getSex() {
			return sex;
		}

		public int getAge() {
			return age;
		}

		public UserResult getUser() {
			return user;
		}

		public List<CommentsResult> getComments() {
			return comments;
		}

		public List<ImagesResult> getImages() {
			return images;
		}
	}
}
