/*
 * Holds three values: a count, a node number and a long time value.
 */
package com.zenribex.airdiskhdd.model;

public class LogContactBean {
	public int num;
	public int node;
	public long time;

	public LogContactBean(int num, int node, long time) {
		this.num = num;
		this.node = node;
		this.time = time;
	}
}
