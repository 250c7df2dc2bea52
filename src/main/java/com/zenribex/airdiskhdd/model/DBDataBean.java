/*
 * Groups a contact id, a mimetype code and that record's string values.
 */
package com.zenribex.airdiskhdd.model;

import java.util.ArrayList;

public class DBDataBean {
	public int mimetype;
	public int contactId;
	public ArrayList<String> dataList = new ArrayList<String>();
	
	public DBDataBean(int contactId, int mimetype, ArrayList<String> dataList) {
		this.contactId = contactId;
		this.mimetype = mimetype;
		// Keeps the caller's list itself in place of the empty default, so later changes to that
		// list show here.
		this.dataList = dataList;
	}
	
}
