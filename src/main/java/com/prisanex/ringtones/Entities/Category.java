/*
 * Plain holder for one category, filled by MainActivity from the server's "wallpaperCat" array:
 * cid, category_name, status, categ_img with the base url put in front, and categ_type.
 * MainActivity reads type on a tap to choose between the ringtones and the wallpapers screen.
 */
package com.prisanex.ringtones.Entities;

/**
 * A category as the server lists it; type is its "categ_type" ("ringtone", "wallpaper",
 * "celebrity_male" or "celebrity_female").
 */
public class Category {
    private String id;
    private String name;
    private String status;
    private String image;
    /**
     * Compared ignoring case with URLs.RINGTONE; any other value opens the wallpapers screen.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
