/*
 * A list of WpCategory items, filled when category JSON is parsed.
 */
package com.alvovo.app.models;

import java.util.ArrayList;

public class WpCategories extends ArrayList<WpCategory> {

}
