/*
 * Holds the upload context as plain values. Only source has a setter, so code shown here never
 * sets activity_id or feed_id, and they read 0 on a new instance.
 */
package com.qiniu.domain;

/**
 * What an image upload is for: its source (one of {@link Source}) and the activity and feed it
 * belongs to (0 for none).
 */
public class UpImageParams {
    private String source;
    private long activity_id;
    private long feed_id;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getActivity_id() {
        return activity_id;
    }

    public long getFeed_id() {
        return feed_id;
    }
}
