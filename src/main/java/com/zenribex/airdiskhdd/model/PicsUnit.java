/*
 * Describes one unit within a picture group: group and unit ids, its DMFile list, a date label and
 * a position type.
 */
package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMFile;

import java.util.ArrayList;

public class PicsUnit {
	/**
	 * type starts at -1, which matches none of these three codes.
	 */
	public static int Head = 0;
	public static int Mid = 1;
	public static int Tail  = 2;
	
	public int unitGroupId;
	public int unitId;
	public boolean isAlsoTail = false;
	public ArrayList<DMFile> picGroup ;
	public String date = "";
	public int type = -1;
}
