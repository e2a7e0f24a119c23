// Stand-in for the vendor's map SDK type com.amap.api.services.weather.LocalWeatherForecastResult.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
