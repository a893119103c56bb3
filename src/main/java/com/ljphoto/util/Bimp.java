package com.ljphoto.util;

import java.util.ArrayList;

/**
 * State of the record and question photo picker: the pictures chosen for the form, the ones
 * being chosen in the album and how many are loaded.
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> selectBitmap = new ArrayList<ImageItem>();
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
