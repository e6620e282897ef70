/*
 * A mutable holder for one ad unit: its name, its Facebook and AdMob unit ids, which network it
 * uses, the loaded ad of either network, its listener and tracking counters. Every accessor just
 * reads or writes its field with no checks.
 */
package com.bralerix.plugin.ad;

/**
 * One ad unit's state: its ids on both networks, the loaded ad and the tracking figures.
 */
public class Ad {
    private String adUnit;
    private String fbAdUnitId;
    private String admobAdUnitId;
    private String adType;
    private int times;
    private boolean state;
    private long duration;
    private int reloadCount;
    /**
     * Fully qualified because this class is itself named Ad; the Facebook SDK's Ad type covers any
     * of its ad formats.
     */
    private com.facebook.ads.Ad fbAd;
    /**
     * Only an AdMob interstitial fits here.
     */
    private com.google.android.gms.ads.InterstitialAd admobAd;
    /**
     * One listener per unit; setting a new one replaces the old.
     */
    private AdListener adListener;

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getFbAdUnitId() {
        return fbAdUnitId;
    }

    public void setFbAdUnitId(String fbAdUnitId) {
        this.fbAdUnitId = fbAdUnitId;
    }

    public String getAdmobAdUnitId() {
        return admobAdUnitId;
    }

    public void setAdmobAdUnitId(String admobAdUnitId) {
        this.admobAdUnitId = admobAdUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getReloadCount() {
        return reloadCount;
    }

    public void setReloadCount(int reloadCount) {
        this.reloadCount = reloadCount;
    }

    public com.facebook.ads.Ad getFbAd() {
        return fbAd;
    }

    public void setFbAd(com.facebook.ads.Ad fbAd) {
        this.fbAd = fbAd;
    }

    public com.google.android.gms.ads.InterstitialAd getAdmobAd() {
        return admobAd;
    }

    public void setAdmobAd(com.google.android.gms.ads.InterstitialAd admobAd) {
        this.admobAd = admobAd;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Leaves out the ids, the ad objects and the listener.
     */
    @Override
    public String toString() {
        return "Ad{adUnit=" + adUnit + ", adType=" + adType + ", times=" + times + ", state=" + state
                + ", duration=" + duration + ", reloadCount=" + reloadCount + "}";
    }
}
