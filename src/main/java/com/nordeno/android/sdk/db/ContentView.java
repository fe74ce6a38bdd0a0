package com.nordeno.android.sdk.db;

/**
 * A view of a content asset kept in the CONTENT_VIEW table until it is sent: when it was viewed,
 * the asset's pack (type) and the asset's name (id).
 */
public class ContentView {

    private Long startContentViewTime;
    private String type;
    private String id;

    public ContentView() {
    }

    public ContentView(Long startContentViewTime, String type, String id) {
        this.startContentViewTime = startContentViewTime;
        this.type = type;
        this.id = id;
    }

    public Long getStartContentViewTime() {
        return startContentViewTime;
    }

    public void setStartContentViewTime(Long startContentViewTime) {
        this.startContentViewTime = startContentViewTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
