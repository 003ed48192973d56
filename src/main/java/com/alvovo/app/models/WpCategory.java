/*
 * Jackson target for one category: the annotation maps the JSON key "ID" to id, parent nests the
 * same type, and Serializable covers the whole parent chain.
 */
package com.alvovo.app.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class WpCategory implements Serializable {
    @JsonProperty(value = "ID")
    private int id;
    private String name;
    private String slug;
    private String description;
    private WpCategory parent;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getDescription() {
        return description;
    }

    public WpCategory getParent() {
        return parent;
    }
}
