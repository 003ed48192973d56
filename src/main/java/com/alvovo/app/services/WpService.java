/*
 * Talks to one fixed WordPress site over HTTP GET through RestRequest. gcm tells the site to
 * register or unregister a device id; its result is only logged. getPosts and getCategories add
 * the WpQuery filter string to a REST endpoint path. They parse the JSON reply into WpPosts or
 * WpCategories with RestJsonParser and pass it to the caller's RestServiceRequestListener. Each
 * request runs asynchronously through executeAsync, so these methods return before any reply
 * arrives.
 */
package com.alvovo.app.services;

import android.util.Log;

import com.alvovo.app.communication.RestJsonParser;
import com.alvovo.app.communication.RestRequest;
import com.alvovo.app.communication.RestRequestListener;
import com.alvovo.app.communication.RestServiceRequestListener;
import com.alvovo.app.models.WpCategories;
import com.alvovo.app.models.WpPosts;
import com.alvovo.app.models.WpQuery;

import java.io.UnsupportedEncodingException;

public class WpService {
    private static final String TAG = "WpService";
    private static final String GCM_ACTION_REGISTER = "register";
    private static final String GCM_ACTION_UNREGISTER = "unregister";

    /**
     * Base for every request URL. The paths added to it begin with "/".
     */
    public static final String URL = "http://www.wp-site.example";

    private void gcm(final String action, final String regId) {
        // With action "register" and id "abc", the URL becomes URL +
        // "/?regId=abc&action=register". Both values are inserted as given.
        String urlTemplate = "%s/?regId=%s&action=%s";
        String url = String.format(urlTemplate, URL, regId, action);
        Log.i(TAG, "URL: " + url);
        new RestRequest(url)
                .setType(RestRequest.TYPE_GET)
                .executeAsync(new RestRequestListener() {
                    @Override
                    public void onError(Exception error) {
                        Log.e("GCM", String.format("Error while executing %s on %s: %s", action, regId, error.getMessage()));
                    }

                    @Override
                    public void onComplete(String result) {
                        Log.d("GCM", String.format("%s for %s success", action, regId));
                    }
                });
    }

    public void registerClient(String regId) {
        this.gcm(GCM_ACTION_REGISTER, regId);
    }

    public void unregisterClient(String regId) {
        this.gcm(GCM_ACTION_UNREGISTER, regId);
    }

    /**
     * The URL is the base, then "/wp-json/posts", then the getFilters string. For example, a
     * filter string of "?filter[p]=7" asks for the post with id 7.
     */
    public void getPosts(WpQuery wpQuery, final RestServiceRequestListener<WpPosts> listener) {
        String getPostsUrl = null;
        try {
            getPostsUrl = String.format("%s/wp-json/posts%s", URL, wpQuery.getFilters());
        } catch (UnsupportedEncodingException e) {
            listener.onError(e);
        }
        Log.i(TAG, "getPostsURL: " + getPostsUrl);

        new RestRequest(getPostsUrl)
                .setType(RestRequest.TYPE_GET)
                .executeAsync(new RestRequestListener() {
                    @Override
                    public void onError(Exception error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onComplete(String result) {
                        // The JSON reply is parsed as a list of WpPost objects, and the listener
                        // receives that list.
                        WpPosts posts = RestJsonParser.deserialize(result, WpPosts.class);
                        listener.onComplete(posts);
                    }
                });
    }

    /**
     * Follows the same flow as getPosts, but against the category terms endpoint, and parses the
     * reply into WpCategories.
     */
    public void getCategories(WpQuery wpQuery, final RestServiceRequestListener<WpCategories> listener) {
        String getCategoriesUrl = null;
        try {
            getCategoriesUrl = String.format("%s/wp-json/posts/types/posts/taxonomies/category/terms%s", URL, wpQuery.getFilters());
        } catch (UnsupportedEncodingException e) {
            listener.onError(e);
        }
        new RestRequest(getCategoriesUrl)
                .setType(RestRequest.TYPE_GET)
                .executeAsync(new RestRequestListener() {
                    @Override
                    public void onError(Exception error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onComplete(String result) {
                        // The JSON reply is parsed as a list of WpCategory objects, and the
                        // listener receives that list.
                        WpCategories categories = RestJsonParser.deserialize(result, WpCategories.class);
                        listener.onComplete(categories);
                    }
                });
    }
}
