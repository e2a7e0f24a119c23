/*
 * Holds one parsed recognition result, filled through setters. Every string field stays null
 * unless it is set. Several fields (ans, weatherDate, content, province, city, area, score) have
 * setters only, so once set they cannot be read back through this class.
 */
package com.cyvitro.hudlite.bean;

/**
 * A semantic speech result: result is the recognised text; service, operation and intent name the command. Fields are null when absent.
 */
public class SpeechBean {
    private String result;
    private String service;
    private String operation;
    private String intent;
    /**
     * num is kept as the raw string and is never parsed into a number.
     */
    private String num;
    private String poi;
    private String phone_name;
    private String phone_number;
    private String music_name;
    private String music_singer;
    /**
     * ans and anser are separate fields; only anser has a getter.
     */
    private String ans;
    private String anser;
    private String weatherDate;
    private String content;
    private String province;
    private String city;
    private String area;
    /**
     * score is the only numeric field and defaults to 0 when it is not set.
     */
    private int score;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getPhone_name() {
        return phone_name;
    }

    public void setPhone_name(String phone_name) {
        this.phone_name = phone_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getMusic_singer() {
        return music_singer;
    }

    public void setMusic_singer(String music_singer) {
        this.music_singer = music_singer;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public String getAnser() {
        return anser;
    }

    public void setAnser(String anser) {
        this.anser = anser;
    }

    public void setWeatherDate(String weatherDate) {
        this.weatherDate = weatherDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
