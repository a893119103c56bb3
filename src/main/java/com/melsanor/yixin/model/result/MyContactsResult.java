/*
 * Holds one friend from the reply, read only through getters; age and sex are numbers, while name
 * and head are text.
 */
package com.melsanor.yixin.model.result;

/**
 * One friend of /api/friend/.
 */
public class MyContactsResult {
	private String name;
	private int age;
	private int sex;
	private String head;

	public String getName() {
		return name;
	}

	public int getAge() {
		return age;
	}

	public int getSex() {
		return sex;
	}

	public String getHead() {
		return head;
	}
}
