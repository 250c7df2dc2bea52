/*
 * Pairs an error code with strings wrapped by Arrays.asList as a fixed-size list; a null array
 * leaves files null.
 */
package com.zenribex.dmsdk.model;

import java.util.Arrays;
import java.util.List;

public class DMFilterBackupFiles {

	public int errorCode;
	public List<String> files;
	public DMFilterBackupFiles(int errorCode, String[] files){
		this.errorCode = errorCode;
		if (files != null) {
			this.files = Arrays.asList(files);
		}
	}
	
	
}
