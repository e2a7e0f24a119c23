// Stand-in for the vendor's map SDK type com.amap.api.maps.AMapException.
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
