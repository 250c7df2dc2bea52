/*
 * Abstract Parcelable base holding a public error code, name, version and byte size. Subclasses
 * decide whether a newer version exists, whether the update is forced, and which description
 * matches a language code.
 */
package com.zenribex.dmsdk.model;

import android.os.Parcelable;

public abstract class IDMOTA implements Parcelable {
    public int errorCode;
    // 版本信息
    public String   name;
    public String   version;
    public long     size;       // byte

    abstract public boolean hasLastVersion();
    abstract public boolean needToForceUpdate();

    // 按语言获取描述
    abstract public String getDescription(int lang);

}
