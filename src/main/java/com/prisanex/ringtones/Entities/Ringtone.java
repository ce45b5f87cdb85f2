/*
 * Plain holder for one ringtone that GetData.getRingtones fills from the server's "message" array.
 * Every field is read there with getString, so a missing key stops the parse at that item.
 */
package com.prisanex.ringtones.Entities;

/**
 * The url is relative to the server's uploads folder.
 */
public class Ringtone {
    private String id;
    private String name;
    private String artist;
    /**
     * Kept as the server's string; nothing here turns it into a number.
     */
    private String duration;
    private String genre;
    private String url;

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

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
