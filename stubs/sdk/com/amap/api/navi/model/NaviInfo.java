// Stand-in for the vendor's map SDK type com.amap.api.navi.model.NaviInfo.
package com.amap.api.navi.model;

/** Guidance for one moment of a navigation: distances in metres, times in seconds, speed in km/h. */
public class NaviInfo {
    private int iconType;
    private String currentRoadName = "";
    private String nextRoadName = "";
    private int pathRetainDistance;
    private int pathRetainTime;
    private int curStepRetainDistance;
    private int curStepRetainTime;
    private int currentSpeed;

    public int getIconType() { return iconType; }

    public void setIconType(int iconType) { this.iconType = iconType; }

    public String getCurrentRoadName() { return currentRoadName; }

    public void setCurrentRoadName(String currentRoadName) { this.currentRoadName = currentRoadName; }

    public String getNextRoadName() { return nextRoadName; }

    public void setNextRoadName(String nextRoadName) { this.nextRoadName = nextRoadName; }

    public int getPathRetainDistance() { return pathRetainDistance; }

    public void setPathRetainDistance(int pathRetainDistance) { this.pathRetainDistance = pathRetainDistance; }

    public int getPathRetainTime() { return pathRetainTime; }

    public void setPathRetainTime(int pathRetainTime) { this.pathRetainTime = pathRetainTime; }

    public int getCurStepRetainDistance() { return curStepRetainDistance; }

    public void setCurStepRetainDistance(int curStepRetainDistance) { this.curStepRetainDistance = curStepRetainDistance; }

    public int getCurStepRetainTime() { return curStepRetainTime; }

    public void setCurStepRetainTime(int curStepRetainTime) { this.curStepRetainTime = curStepRetainTime; }

    public int getCurrentSpeed() { return currentSpeed; }

    public void setCurrentSpeed(int currentSpeed) { this.currentSpeed = currentSpeed; }
}
