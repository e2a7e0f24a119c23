// Stand-in for the vendor's map SDK type com.amap.api.services.weather.LocalWeatherLive.
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private final String city;
    private final String weather;
    private final String temperature;
    private final String windDirection;
    private final String windPower;
    private final String reportTime;

    public LocalWeatherLive(String city, String weather, String temperature, String windDirection,
                            String windPower, String reportTime) {
        this.city = city;
        this.weather = weather;
        this.temperature = temperature;
        this.windDirection = windDirection;
        this.windPower = windPower;
        this.reportTime = reportTime;
    }

    public String getCity() { return city; }

    public String getWeather() { return weather; }

    public String getTemperature() { return temperature; }

    public String getWindDirection() { return windDirection; }

    public String getWindPower() { return windPower; }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getReportTime() { return reportTime; }
}
