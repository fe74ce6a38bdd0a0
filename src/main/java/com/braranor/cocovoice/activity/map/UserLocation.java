/*
 * Holds one place: its coordinates, name, description, vicinity, a reference, a city and two
 * display flags. It is Serializable, so single entries and lists of them can travel in Intent
 * extras, as the search screen uses them. Some fields are public and read directly, such as center
 * and fromSearch in the nearby adapter, while others are reachable only through accessors.
 */
package com.braranor.cocovoice.activity.map;

import java.io.Serializable;

public class UserLocation implements Serializable {
    public double latitude;
    public double longitude;
    public String description;
    public boolean fromSearch;
    private long id;
    private String name;
    private String vicinity;
    private String reference;
    /**
     * Marks the map's center point; the nearby adapter then hides the description and shows the
     * real name on row 0.
     */
    public boolean center = false;
    public String city;

    public UserLocation() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return this.vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    /**
     * Lists every field, including reference, which has no getter.
     */
    public String toString() {
        return "UserLocation{latitude=" + this.latitude + ", longitude=" + this.longitude + ", description='" + this.description + '\'' + ", isFromSearch=" + this.fromSearch + ", id=" + this.id + ", name='" + this.name + '\'' + ", vicinity='" + this.vicinity + '\'' + ", reference='" + this.reference + '\'' + ", center=" + this.center + ", city='" + this.city + '\'' + '}';
    }
}
