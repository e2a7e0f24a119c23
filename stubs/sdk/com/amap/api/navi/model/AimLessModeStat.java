// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AimLessModeStat.
package com.amap.api.navi.model;

public class AimLessModeStat {
}
