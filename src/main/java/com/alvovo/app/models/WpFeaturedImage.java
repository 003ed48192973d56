/*
 * Jackson target for a post's featured image; only source is read.
 */
package com.alvovo.app.models;

public class WpFeaturedImage {
    private String source;

    public String getSource() {
        return source;
    }
}
