/*
 * Holds the weather part of a robot reply as six plain strings. It does not extend BaseChat and is
 * reached only through RobotReplyChat. Values are stored as given, and no parsing happens here.
 */
package com.selrilia.qlink.entity.chat;

/**
 * Weather in a robot reply. wind is "level,wind", airQuality is "pm25,quality".
 */
public class XunfeiWeather {
    private String city;
    private String weather;
    private String tempRange;
    /**
     * Kept as one comma-joined string; splitting it into level and wind is left to the reader,
     * which must handle a missing comma.
     */
    private String wind;
    private String sourceName;
    /**
     * Also a single comma-joined string, with the same comma handling left to the reader.
     */
    private String airQuality;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTempRange() {
        return tempRange;
    }

    public void setTempRange(String tempRange) {
        this.tempRange = tempRange;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }
}
