/*
 * Wraps one BC object in a public, unannotated field that shares its type's name.
 */
package com.zenribex.airdiskhdd.model;

public class BCCodeInfo {

    public BC BC;

    public void setBC(BC BC) {
        this.BC = BC;
    }
	
	public BC getBC() {
		return this.BC;
	}
}
