/*
 * Holds one entry's data: an id, title, icon, enabled flag, key and summary, with plain accessors.
 * Objects are Serializable, but the icon is not written out, so a deserialized copy has a null
 * icon until it is set again.
 */
package com.valtetro.controlcenterios.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable{
    private int id;
    private String title;
    /**
     * Skipped by serialization; Drawable does not implement Serializable, so a non-transient field
     * here would make writing the object fail.
     */
    private transient Drawable icon;
    private boolean enabled = false;
    private String key;
    private String summary;

    public AppInfo() {
    }

    public AppInfo(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public AppInfo(int id, String title, Drawable icon, boolean enabled, String key) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.enabled = enabled;
        this.key = key;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int hashCode() {
        // Returns the id alone, which stays consistent with equals: two id-2000 items with keys
        // "a" and "b" are unequal yet share hash 2000.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // The argument must be an AppInfo or the cast throws, and when the id is 2000 this item's
        // own key must be non-null.
        AppInfo other = (AppInfo) o;
        // Items with id 2000 must also share the same key to be equal
        return id == other.getId() && !(id == 2000 && !key.equals(other.getKey()));
    }
}
