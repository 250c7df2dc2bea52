/*
 * Event holding two integers, mType1 and mType2, copied unchanged from the constructor arguments.
 */
package com.zenribex.airdiskhdd.event;

public class SupportFunctionEvent {
    public int mType1;
    public int mType2;

    public SupportFunctionEvent(int type1, int type2) {
        mType1 = type1;
        mType2 = type2;
    }
}
