// Stand-in for the vendor's map SDK type com.amap.api.location.AMapLocation.
package com.amap.api.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/** A location fix with the SDK's extra fields (error code, city, address). */
public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String city = "";
    private String address = "";
    /**
     * With no setter, this stub reports type 1 and GPS accuracy status 1 for every fix except
     * after a parcel round trip. The map SDK's own class reports the type and accuracy of the
     * actual fix.
     */
    private int locationType = 1;
    private int gpsAccuracyStatus = 1;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getErrorInfo() { return errorInfo; }

    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public int getLocationType() { return locationType; }

    public int getGpsAccuracyStatus() { return gpsAccuracyStatus; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(errorCode);
        dest.writeString(errorInfo);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeInt(locationType);
        dest.writeInt(gpsAccuracyStatus);
    }

    public static final Parcelable.Creator<AMapLocation> CREATOR = new Parcelable.Creator<AMapLocation>() {
        @Override
        public AMapLocation createFromParcel(Parcel in) {
            AMapLocation l = new AMapLocation(Location.CREATOR.createFromParcel(in));
            l.errorCode = in.readInt();
            l.errorInfo = in.readString();
            l.city = in.readString();
            l.address = in.readString();
            l.locationType = in.readInt();
            l.gpsAccuracyStatus = in.readInt();
            return l;
        }

        @Override
        public AMapLocation[] newArray(int size) {
            return new AMapLocation[size];
        }
    };

    @Override
    public String toString() {
        return "AMapLocation[lat=" + getLatitude() + ",lng=" + getLongitude() + ",errorCode=" + errorCode
                + ",city=" + city + ",address=" + address + "]";
    }
}
