/*
 * Holds a list of PictrueGroup objects that starts empty, never null at creation.
 */
package com.zenribex.airdiskhdd.model;

import java.util.ArrayList;

public class MulPictrueGroup{
	public ArrayList<PictrueGroup> PictrueGroupList = new ArrayList<PictrueGroup>();
}
