/*
 * Result event carrying an error code, an operation code (OP_COPY or OP_DECYYPT) and the list of
 * DMFile items involved.
 */
package com.zenribex.airdiskhdd.event;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

public class PathSelectEventResult {

	public static final int OP_COPY = 0;
	public static final int OP_DECYYPT = 1;

	public int op = OP_COPY;

	public int errorCode;

	public List<DMFile> list;

	public PathSelectEventResult(int errorCode, int op, List<DMFile> list) {
		this.errorCode = errorCode;
		this.op = op;
		this.list = list;
	}
}
