/*
 * Mutable pair of an ad source name and that source's placement id. Both are null until set, and
 * the setters store values without any checks.
 */
package com.zalrara.pluto.util;

public class KoalaAdSource {
    private  String adSourceName = null;//广告源名字
    private  String adPlacementId = null;//广告源placement id

    public String getAdSourceName() {
        return adSourceName;
    }

    public void setAdSourceName(String asource) {
        adSourceName = asource;
    }

    public String getAdPlacementId() {
        return adPlacementId;
    }

    public void setAdPlacementId(String aid) {
        adPlacementId = aid;
    }
}
