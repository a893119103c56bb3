/*
 * Holds the two parts of a user detail reply: the basic user record, typed as the same UserResult
 * used for post authors, and Userext with age, sex, level and a doctor's institution, address,
 * intro, skills and department. Both parts are read through getters only.
 */
package com.melsanor.yixin.model.result;

/**
 * Reply of /api/userdetail/{id}/ for a doctor or another user: user and userext (sex 0 male).
 */
public class UserAllInfoResult {
	private UserResult user;
	private Userext userext;

	public UserResult getUser() {
		return user;
	}

	public Userext getUserext() {
		return userext;
	}

	public static class Userext {
		private int age;
		private int sex;
		private int level;
		private String institution;
		private String address;
		private String intro;
		private String skills;
		private String department;

		public int getAge() {
			return age;
		}

		public int getSex() {
			return sex;
		}

		public int getLevel() {
			return level;
		}

		public String getInstitution() {
			return institution;
		}

		public String getAddress() {
			return address;
		}

		public String getIntro() {
			return intro;
		}

		public String getSkills() {
			return skills;
		}

		public String getDepartment() {
			return department;
		}
	}
}
