/*
 * An IDMOTA result that can pass through an Android Parcel: status, description, a forced-update
 * flag and deviceIp, plus errorCode, size, name and version. The public constructor stores the
 * product as name and leaves deviceIp null. writeToParcel and the Parcel constructor must handle
 * the eight fields in the same order, or every later read shifts.
 */
package com.zenribex.dmsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DMOTAV2 extends IDMOTA {

    /**
     * Android rebuilds instances through CREATOR, which delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DMOTAV2> CREATOR = new Parcelable.Creator<DMOTAV2>() {
        @Override
        public DMOTAV2 createFromParcel(Parcel in) {
            return new DMOTAV2(in);
        }

        @Override
        public DMOTAV2[] newArray(int size) {
            return new DMOTAV2[size];
        }
    };
    public int status;
    public String description;
    public boolean needToForceUpdate;

    public String deviceIp;

    public DMOTAV2(int errorCode, int status, boolean needToForceUpdate, String product, String version, String description, long size) {
        this.errorCode = errorCode;
        this.status = status;
        name = product;
        this.version = version;
        this.description = description;
        this.size = size;
        this.needToForceUpdate = needToForceUpdate;
    }

    @Override
    public boolean hasLastVersion() {
        // Only status 1 gives true; 0 or any other value gives false.
        return status == 1;
    }

    @Override
    public boolean needToForceUpdate() {
        return needToForceUpdate;
    }

    @Override
    public String getDescription(int language) {
        // The language argument is ignored, so every value returns the same description.
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DMOTAV2(Parcel in) {
        status = in.readInt();
        description = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        needToForceUpdate = in.readByte() != 0;
        deviceIp = in.readString();
        errorCode = in.readInt();
        size = in.readLong();
        name = in.readString();
        version = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(description);
        dest.writeByte((byte) (needToForceUpdate ? 1 : 0));
        dest.writeString(deviceIp);
        dest.writeInt(errorCode);
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeString(version);
    }
}
