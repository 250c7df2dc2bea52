/*
 * Event with no fields or behaviour, so its type alone is the message.
 */
package com.zenribex.airdiskhdd.event;

public class ReSetAllViewEvent {
	public ReSetAllViewEvent() {

	}
}
