/*
 * Jackson-mapped holder for a post's terms. The JSON keys "category" and "post_tag" differ from
 * the field names, so the annotations link each key to its field.
 */
package com.alvovo.app.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WpTerms {
    @JsonProperty(value = "category")
    private WpCategories categories;

    @JsonProperty(value = "post_tag")
    private WpPostTags postTags;

    public WpCategories getCategories() {
        return categories;
    }

    public void setCategories(WpCategories categories) {
        this.categories = categories;
    }

    public WpPostTags getPostTags() {
        return postTags;
    }

    public void setPostTags(WpPostTags postTags) {
        this.postTags = postTags;
    }
}
