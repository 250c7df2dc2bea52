/*
 * Subclass of DMNetWorkInfo that adds no members; it differs only by its type.
 */
package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMNetWorkInfo;

public class ExtNetWorkDisable extends DMNetWorkInfo{
}
