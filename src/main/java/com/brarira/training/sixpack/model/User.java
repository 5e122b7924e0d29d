/*
 * Post record stored in Firebase Realtime Database. It has an image link with its width and
 * height, a description, an author name and id, and a post date. @IgnoreExtraProperties makes
 * reads skip database keys that match no field instead of failing on them. toMap gives the same
 * data as a key-to-value map for writes.
 */
package com.brarira.training.sixpack.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class User {

    public String link_image;
    public String description;
    public String user_name;
    public String date_post;
    public String user_id;
    public int widthImage;
    public int heightImage;

    /**
     * Firebase needs a public no-argument constructor to build objects from snapshots. user_id
     * starts as "LOAD" and keeps that value when the snapshot has no user_id key.
     */
    public User() {
        user_id = "LOAD";
    }

    public User(String link_image, String description, String user_name, String date_post, String user_id, int widthImage, int heightImage) {
        this.link_image = link_image;
        this.description = description;
        this.user_name = user_name;
        this.date_post = date_post;
        this.user_id = user_id;
        this.widthImage = widthImage;
        this.heightImage = heightImage;

    }

    public String getDate_post() {
        return date_post;
    }

    public String getDescription() {
        return description;
    }

    public int getHeightImage() {
        return heightImage;
    }

    public String getLink_image() {
        return link_image;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getWidthImage() {
        return widthImage;
    }

    public void setDate_post(String date_post) {
        this.date_post = date_post;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeightImage(int heightImage) {
        this.heightImage = heightImage;
    }

    public void setLink_image(String link_image) {
        this.link_image = link_image;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setWidthImage(int widthImage) {
        this.widthImage = widthImage;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // The keys match the field names exactly, so a map written here reads back into the same
        // fields.
        HashMap<String, Object> result = new HashMap<>();
        result.put("link_image", link_image);
        result.put("description", description);
        result.put("user_name", user_name);
        result.put("date_post", date_post);
        result.put("user_id", user_id);
        // The int fields are autoboxed to Integer values in the map.
        result.put("widthImage", widthImage);
        result.put("heightImage", heightImage);

        return result;
    }
}
