/*
 * Serializable analytics payload that groups tracking, client, user and SDK-version identifiers
 * with lists of events, creations and content views, with JSON key names set by annotations. It is
 * made either through the all-values constructor or through NordenoAnalyticsBuilder, whose chained
 * setters fill fields that build() passes by reference into a new instance. No list is copied
 * anywhere in this class, so an instance, its builder and any caller holding a list all share the
 * same list objects.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;
import com.nordeno.android.sdk.services.NordenoContentView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NordenoAnalytics implements Serializable {


    @SerializedName("tracking_id")
    private String trackingId;

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("uid")
    private String userId;

    @SerializedName("sdk_v")
    private String sdkVersion;

    /**
     * Both constructors overwrite these initial empty lists, so a null list passed in stays null.
     */
    private List<NordenoEvent> events = new ArrayList<>();

    private List<NordenoCreation> creations = new ArrayList<>();

    @SerializedName("views")
    private List<NordenoContentView> contentViews = new ArrayList<>();


    /**
     * Reads each builder value through its getters; the lists are the builder's own objects, so
     * adding to them later also changes this instance.
     */
    public NordenoAnalytics(NordenoAnalyticsBuilder analyticsBuilder) {

        trackingId = analyticsBuilder.getTrackingId();

        clientId = analyticsBuilder.getClinetId();

        userId = analyticsBuilder.getUserId();

        sdkVersion = analyticsBuilder.getSdkVersion();

        events = analyticsBuilder.getEvents();

        creations = analyticsBuilder.getCreations();

        contentViews = analyticsBuilder.getContentViews();
    }

    /**
     * Stores each argument as given, nulls included; nothing replaces a null list with an empty
     * one.
     */
    public NordenoAnalytics(String trackingId, String clientId, String userId, String sdkVersion,
            List<NordenoEvent> events, List<NordenoCreation> creations, List<NordenoContentView>
            contentViews) {

        this.trackingId = trackingId;
        this.clientId = clientId;
        this.userId = userId;
        this.sdkVersion = sdkVersion;
        this.events = events;
        this.creations = creations;
        this.contentViews = contentViews;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns the live list, so callers can add events to it directly.
     */
    public List<NordenoEvent> getEvents() {
        return events;
    }

    public void setEvents(List<NordenoEvent> events) {
        this.events = events;
    }

    public List<NordenoCreation> getCreations() {
        return creations;
    }

    public void setCreations(List<NordenoCreation> creations) {
        this.creations = creations;
    }

    public List<NordenoContentView> getContentViews() {
        return contentViews;
    }

    public void setContentViews(List<NordenoContentView> contentViews) {
        this.contentViews = contentViews;
    }

    /**
     * Each setter returns this, e.g. new
     * NordenoAnalyticsBuilder().setUserId(u).setSdkVersion(v).build(); unset strings stay null and
     * unset lists start empty.
     */
    public static class NordenoAnalyticsBuilder {

        private String trackingId;

        private String clinetId;

        private String userId;

        private String sdkVersion;

        /**
         * Starts empty, so build() without setEvents gives an empty events list rather than null.
         */
        private List<NordenoEvent> events = new ArrayList<>();

        private List<NordenoCreation> creations = new ArrayList<>();

        private List<NordenoContentView> contentViews = new ArrayList<>();

        public NordenoAnalyticsBuilder setTrackingId(String trackingId) {

            this.trackingId = trackingId;

            return this;
        }

        public NordenoAnalyticsBuilder setClinetId(String clinetId) {

            this.clinetId = clinetId;

            return this;
        }

        public NordenoAnalyticsBuilder setUserId(String userId) {

            this.userId = userId;

            return this;
        }

        public NordenoAnalyticsBuilder setSdkVersion(String sdkVersion) {

            this.sdkVersion = sdkVersion;

            return this;
        }

        /**
         * Stores the list itself, not a copy; passing null gives built objects with null events.
         */
        public NordenoAnalyticsBuilder setEvents(List<NordenoEvent> events) {

            this.events = events;

            return this;
        }

        public NordenoAnalyticsBuilder setCreations(List<NordenoCreation> creations) {

            this.creations = creations;

            return this;
        }

        public NordenoAnalyticsBuilder setContentViews(List<NordenoContentView> contentViews) {

            this.contentViews = contentViews;

            return this;
        }

        /**
         * Each call returns a new NordenoAnalytics, but every result shares the builder's current
         * lists.
         */
        public NordenoAnalytics build() {

            return new NordenoAnalytics(this);
        }

        public String getTrackingId() {
            return trackingId;
        }

        /**
         * Returns the value given to setClinetId, which the NordenoAnalytics constructor stores as
         * clientId.
         */
        public String getClinetId() {
            return clinetId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public List<NordenoEvent> getEvents() {
            return events;
        }

        public List<NordenoCreation> getCreations() {
            return creations;
        }

        public List<NordenoContentView> getContentViews() {
            return contentViews;
        }
    }
}
