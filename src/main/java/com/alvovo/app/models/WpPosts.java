/*
 * A list of WpPost items that can also drop one post by its id.
 */
package com.alvovo.app.models;

import java.util.ArrayList;

public class WpPosts extends ArrayList<WpPost> {
    /**
     * Scans the whole list and removes only the last post whose id matches.
     */
    public void removeById(int postId){
        WpPost post = null;
        for(WpPost p : this){
            if(p.getId() == postId){
                post = p;
            }
        }
        this.remove(post);
    }
}
