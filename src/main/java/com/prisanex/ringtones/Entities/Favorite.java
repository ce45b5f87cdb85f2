package com.prisanex.ringtones.Entities;

/**
 * A favourite ringtone or wallpaper: id is the local database row, favId the item's own id on
 * the server, and type tells "ringtone" from "wallpaper".
 */
public class Favorite {
    private String id;
    private String favId;
    private String name;
    private String url;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFavId() {
        return favId;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
