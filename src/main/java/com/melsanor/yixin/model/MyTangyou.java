package com.melsanor.yixin.model;

import java.util.ArrayList;

/**
 * A diabetes friend of /api/dmfriend/ ("dmfriends"): sex 0 male, specattention 1 for special
 * attention, bg his last glucose value and medical his last record's pictures.
 */
public class MyTangyou {
	private int fid;
	private String name;
	private String head;
	private int age;
	private int sex;
	private int specattention;
	private Bg bg;
	private Medical medical;

	public int getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}

	public int getAge() {
		return age;
	}

	public int getSex() {
		return sex;
	}

	public int getSpecattention() {
		return specattention;
	}

	public Bg getBg() {
		return bg;
	}

	public Medical getMedical() {
		return medical;
	}

	public static class Bg {
		private double bgvalue;

		public double getBgvalue() {
			return bgvalue;
		}
	}

	public static class Medical {
		private ArrayList<Imgs> imgs;

		public ArrayList<Imgs> getImgs() {
			return imgs;
		}
	}
}
