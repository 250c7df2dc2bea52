package com.zenribex.dmsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * First-generation firmware check result. flag 1 or 3: the device upgrades directly; 2 or 4: it
 * downloads the firmware first; 0: no newer firmware. time is the seconds the device needs to
 * apply the upgrade (0 means the app's default of 90).
 */
public class DMOTA extends IDMOTA {

    public static final Parcelable.Creator<DMOTA> CREATOR = new Parcelable.Creator<DMOTA>() {
        @Override
        public DMOTA createFromParcel(Parcel in) {
            return new DMOTA(in);
        }

        @Override
        public DMOTA[] newArray(int size) {
            return new DMOTA[size];
        }
    };
    public int flag;
    public long time;
    public String description;

    public DMOTA(int errorCode, int flag, long time, String name, String version, long size, String description) {
        this.errorCode = errorCode;
        this.flag = flag;
        this.time = time;
        this.name = name;
        this.version = version;
        this.size = size;
        this.description = description;
    }

    @Override
    public boolean hasLastVersion() {
        return flag >= 1 && flag <= 4;
    }

    /**
     * Version 1 firmware checks have no forced updates.
     */
    @Override
    public boolean needToForceUpdate() {
        return false;
    }

    @Override
    public String getDescription(int lang) {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DMOTA(Parcel in) {
        errorCode = in.readInt();
        flag = in.readInt();
        time = in.readLong();
        name = in.readString();
        version = in.readString();
        size = in.readLong();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeInt(flag);
        dest.writeLong(time);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeLong(size);
        dest.writeString(description);
    }
}
