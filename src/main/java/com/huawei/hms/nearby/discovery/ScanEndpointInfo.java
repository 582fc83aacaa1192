/*
 * Describes an endpoint a scan found, which ScanEndpointCallback.onFound hands to the app; as a
 * Parcelable it can cross a Binder call and is rebuilt from two strings.
 */
package com.huawei.hms.nearby.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A found endpoint: the service id it broadcasts and its name.
 */
public final class ScanEndpointInfo implements Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ScanEndpointInfo> CREATOR = new Parcelable.Creator<ScanEndpointInfo>() {
        @Override
        public ScanEndpointInfo createFromParcel(Parcel in) {
            // The reads must keep writeToParcel's order, serviceId first and then name; swapping
            // either side would swap the two fields.
            String serviceId = in.readString();
            String name = in.readString();
            return new ScanEndpointInfo(serviceId, name);
        }

        @Override
        public ScanEndpointInfo[] newArray(int size) {
            return new ScanEndpointInfo[size];
        }
    };

    private final String serviceId;

    private final String name;

    public ScanEndpointInfo(String serviceId, String name) {
        this.serviceId = serviceId;
        this.name = name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 because neither field is a file descriptor, so no special contents are declared.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(name);
    }
}
