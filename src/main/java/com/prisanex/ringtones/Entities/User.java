/*
 * Plain holder for the signed-in user that PrefrencesMngr saves and returns; MainActivity shows
 * name and img, and GetData sends id as user_id when it syncs favourites.
 */
package com.prisanex.ringtones.Entities;

public class User {
    private String id;
    private String name;
    private String email;
    private String img;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
