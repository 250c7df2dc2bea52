/*
 * Abstract base whose only member is a public errorCode for subclasses.
 */
package com.zenribex.dmsdk.model;

// 网络信息
public abstract class DMNetWorkInfo {

    public int errorCode;

}
