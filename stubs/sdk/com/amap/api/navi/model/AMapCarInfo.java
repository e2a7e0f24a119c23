// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapCarInfo.
package com.amap.api.navi.model;

public class AMapCarInfo {
    private String carNumber;
    private boolean restriction;

    public void setCarNumber(String carNumber) { this.carNumber = carNumber; }

    public String getCarNumber() { return carNumber; }

    /**
     * The car type is ignored in this stub, while the SDK keeps it for route calculation.
     */
    public void setCarType(String carType) { }

    public void setRestriction(boolean restriction) { this.restriction = restriction; }

    public boolean isRestriction() { return restriction; }
}
