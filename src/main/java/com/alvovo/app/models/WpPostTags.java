/*
 * A list of WpPostTag items; WpTerms fills one from "post_tag".
 */
package com.alvovo.app.models;

import java.util.ArrayList;

public class WpPostTags extends ArrayList<WpPostTag> {
}
