/*
 * Plain holder of three integers, distance interval, time interval and maximum trying time, filled
 * by GPSStrategyManager and copied by GPSServiceManager.setStrategy; getMaxTryingInterval returns
 * what setMaxTryingTime stored.
 */
package com.welrovo.MoForMobile.Services.Location;

public class GPSStrategy {

    private int m_distanceInterval;
    private int m_timeInterval;
    private int m_maxTryingTime;

    public void setTimeInterval(int timeInterval){
        m_timeInterval = timeInterval;
    }

    public void setDistanceInterval(int distanceInterval){
        m_distanceInterval = distanceInterval;
    }

    public void setMaxTryingTime(int maxTryingTime){
        m_maxTryingTime = maxTryingTime;
    }

    public int getTimeInterval(){
        return m_timeInterval;
    }

    public int getDistanceInterval(){
        return m_distanceInterval;
    }

    public int getMaxTryingInterval(){
        return m_maxTryingTime;
    }
}
