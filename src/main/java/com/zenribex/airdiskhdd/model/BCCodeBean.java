package com.zenribex.airdiskhdd.model;

/**
 * Answer of getBCByUUID: {"error_code":0,"data":{"BC":{"BC":"<code>"}}}.
 */
public class BCCodeBean {

    public int error_code = -1;
    public BCCodeInfo data;

    /**
     * The BC code of a successful answer, otherwise null.
     */
    public static String getBcCode(BCCodeBean bean) {
        if (bean != null && bean.error_code == 0 && bean.data != null && bean.data.BC != null) {
            return bean.data.BC.bcCode;
        }
        return null;
    }
}
