package com.zenribex.dmsdk.model;

/**
 * Capability words of the connected device; bit meanings are in DMSupportFunction.
 */
public class DMFunctionlist {
    private int type1;
    private int type2;

    public DMFunctionlist(int type1, int type2) {
        this.type1 = type1;
        this.type2 = type2;
    }

    public int getType1() {
        return type1;
    }

    public int getType2() {
        return type2;
    }
}
