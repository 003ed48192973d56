/*
 * Jackson target for a tag; only description is read.
 */
package com.alvovo.app.models;

public class WpPostTag {
    private String description;

    public String getDescription() {
        return description;
    }
}
