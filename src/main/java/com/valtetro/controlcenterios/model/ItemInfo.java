/*
 * Holds an id, name and description. Two items are equal exactly when their ids match, and the
 * hash is the id, so name and description play no part in sets or maps.
 */
package com.valtetro.controlcenterios.model;

public class ItemInfo {
    public int id;
    public String name;
    private String description;

    public ItemInfo(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // The argument must be an ItemInfo or the cast throws.
        return id == ((ItemInfo) o).getId();
    }

    @Override
    public int hashCode() {
        return id;
    }
}
