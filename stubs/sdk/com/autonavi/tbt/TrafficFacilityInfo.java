// Stand-in for the vendor's map SDK type com.autonavi.tbt.TrafficFacilityInfo.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
