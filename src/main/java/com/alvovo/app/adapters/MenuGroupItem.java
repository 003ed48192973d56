/*
 * Holds one drawer entry, filled through its setters and addTag and read by
 * NavigationDrawerFragment.selectItem, which passes every field on to the activity.
 */
package com.alvovo.app.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the drawer menu: a category slug, tags, a post id or a link.
 */
public class MenuGroupItem {

    private String name;
    private String slug;
    /**
     * Null until addTag adds one, so an untagged entry sends no tags filter.
     */
    private List<String> tags;
    private int postId;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Creates the list on the first tag, so tags keep the order they were added in and duplicates
     * are kept.
     */
    public void addTag(String tag) {
        if (tags == null) {
            tags = new ArrayList<String>();
        }
        tags.add(tag);
    }

    /**
     * 0 when never set, since an int field defaults to 0.
     */
    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
