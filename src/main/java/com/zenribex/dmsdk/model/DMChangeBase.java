package com.zenribex.dmsdk.model;

/**
 * 变更信息基类
 */
public class DMChangeBase {
}
