/*
 * Bundles an image pager request: where it came from, which operation to run, the selected files
 * and a destination path.
 */
package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

public class ImagePagerStatu {
	
	public static final int OP_SHARE = 0;
	public static final int OP_DOWNLOAD = 1;
	public static final int OP_UPLOAD = 2;
	public static final int OP_DELETE = 3;
	public static final int OP_DELETE_NO_REFRESH = 4;
	
	public int isFrom;
	/**
	 * The OP_ constants supply the codes, including OP_DELETE (3) and OP_DELETE_NO_REFRESH (4).
	 */
	public int op;// 0:share 1:download 2:upload
	public List<DMFile> selectList;
	public String dest;
	
	public ImagePagerStatu(int isFrom, int op, List<DMFile> selectList, String dest) {
		this.isFrom = isFrom;
		this.op = op;
		this.selectList = selectList;
		this.dest = dest;
	}
	
}
