/*
 * A mutable holder for a track's metadata and playback state. It has no validation and no derived
 * values.
 */
package com.cyvitro.hudlite.bean;

/**
 * A local track. id is its index in MusicService.list; times are in ms.
 */
public class Mp3Bean {
    private int id;
    private String title;
    /**
     * The field names "alum" and "art" are used as they stand by their accessors.
     */
    private String alum;
    private String art;
    private String path;
    private int allTime;
    /**
     * Nothing keeps currentTime within allTime; each is set on its own.
     */
    private int currentTime;
    /**
     * play has a setter but no getter in this class.
     */
    private boolean play;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlum() {
        return alum;
    }

    public void setAlum(String alum) {
        this.alum = alum;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getAllTime() {
        return allTime;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
