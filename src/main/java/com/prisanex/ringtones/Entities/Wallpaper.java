/*
 * Serializable holder for one wallpaper's id, image URL, name, category id and name, and its
 * download, view and favorite totals, each reached through a plain getter and setter.
 */
package com.prisanex.ringtones.Entities;

import java.io.Serializable;

/**
 * Being Serializable, a whole instance can be written to an ObjectOutputStream or placed in an
 * Android Bundle.
 */
public class Wallpaper implements Serializable {
    private String wallId;
    private String wallUrl;
    private String wallName;
    private String wallCategId;
    private String wallCategName;
    /**
     * Download and view totals are kept as text while the favorite total is an int, so callers
     * convert them differently.
     */
    private String totalDownloads;
    private String totalViews;
    private int totalFavorite;

    public String getWallId() {
        return wallId;
    }

    public void setWallId(String wallId) {
        this.wallId = wallId;
    }

    public String getWallUrl() {
        return wallUrl;
    }

    public void setWallUrl(String wallUrl) {
        this.wallUrl = wallUrl;
    }

    public String getWallName() {
        return wallName;
    }

    public void setWallName(String wallName) {
        this.wallName = wallName;
    }

    public String getWallCategId() {
        return wallCategId;
    }

    public void setWallCategId(String wallCategId) {
        this.wallCategId = wallCategId;
    }

    public String getWallCategName() {
        return wallCategName;
    }

    public void setWallCategName(String wallCategName) {
        this.wallCategName = wallCategName;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public int getTotalFavorite() {
        return totalFavorite;
    }

    public void setTotalFavorite(int totalFavorite) {
        this.totalFavorite = totalFavorite;
    }
}
