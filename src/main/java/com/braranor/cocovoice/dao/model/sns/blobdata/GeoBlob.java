/*
 * Plain serializable holder of a topic's location, with public fields and no checks, so any field
 * may be null or zero.
 */
package com.braranor.cocovoice.dao.model.sns.blobdata;

import java.io.Serializable;

/**
 * Place attached to a topic: coordinates, the point-of-interest name, city and country.
 */
public class GeoBlob implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * lat and lngt default to 0.0, which is a real coordinate, so an unset place cannot be told
     * apart from zero.
     */
    public double lat;
    public double lngt;
    public String poiname;
    public String city;
    public String country;

    @Override
    public String toString() {
        return "GeoBlob{" +
                "lat=" + lat +
                ", lngt=" + lngt +
                ", poiname='" + poiname + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
