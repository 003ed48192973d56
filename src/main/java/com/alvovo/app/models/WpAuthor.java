/*
 * Jackson target for a post's author; only the name field is read.
 */
package com.alvovo.app.models;

public class WpAuthor {
    private String name;

    public String getName() {
        return name;
    }
}
