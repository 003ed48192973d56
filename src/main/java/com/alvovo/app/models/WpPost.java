/*
 * Jackson target for one post, plus getters derived from its HTML: getCHTitle decodes entities
 * with Html.fromHtml, getCHContent drops media matched by MEDIA, getVideoLink takes the first
 * iframe src found by VIDEO_SRC, and getCategories flattens terms into slugs. The fields keep the
 * text as received, so each derived getter does its work again on every call.
 */
package com.alvovo.app.models;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WpPost {
    /**
     * Group 1 captures the src value up to the next quote of either kind; the \s before src keeps
     * attributes such as data-src from matching.
     */
    private static final Pattern VIDEO_SRC = Pattern.compile("<iframe[^>]*\\ssrc=[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);
    /**
     * (?is) makes matching case-insensitive and lets the dot cross newlines, so a multi-line
     * iframe is removed whole; the lazy .*? stops at the first closing tag, so text between two
     * iframes stays.
     */
    private static final String MEDIA = "(?is)<iframe.*?</iframe>|<img[^>]*>";

    @JsonProperty(value = "ID")
    private int id;
    @JsonProperty(value = "title")
    private String title;
    @JsonProperty(value = "content")
    private String content;
    private Date modified;
    private WpAuthor author;
    @JsonProperty(value = "featured_image")
    private WpFeaturedImage featuredImage;
    private WpTerms terms;

    public int getId() {
        return id;
    }

    /**
     * The title with its HTML entities decoded to plain text.
     */
    public String getCHTitle() {
        return Html.fromHtml(title).toString();
    }

    /**
     * The content without its img and iframe elements, which a TextView can't show.
     */
    public String getCHContent() {
        return content.replaceAll(MEDIA, "");
    }

    /**
     * The src of the content's first iframe, or null when it has none.
     */
    public String getVideoLink() {
        Matcher matcher = VIDEO_SRC.matcher(content);
        // find scans from the start of the content, so only the first iframe counts.
        return matcher.find() ? matcher.group(1) : null;
    }

    public Date getModified() {
        return modified;
    }

    public WpAuthor getAuthor() {
        return author;
    }

    public WpFeaturedImage getFeaturedImage() {
        return featuredImage;
    }

    public WpTerms getTerms() {
        return terms;
    }

    /**
     * The slugs of the post's categories.
     */
    public List<String> getCategories() {
        // Always returns a list, empty when terms or its categories are null.
        List<String> slugs = new ArrayList<String>();
        if (terms != null && terms.getCategories() != null) {
            for (WpCategory category : terms.getCategories()) {
                slugs.add(category.getSlug());
            }
        }
        return slugs;
    }
}
