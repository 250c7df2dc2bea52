/*
 * Base type that gives its subclasses a public errorCode field.
 */
package com.zenribex.dmsdk.model;

public class DMModelBase {

	public int errorCode;

}
