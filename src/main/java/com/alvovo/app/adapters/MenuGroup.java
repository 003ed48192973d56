/*
 * Menu group model whose child entries live in an ordered list. addItem builds a child from a name
 * and slug, appends it and returns it, so a caller such as MenuGroupBuilder can keep setting it
 * up.
 */
package com.alvovo.app.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link com.alvovo.app.adapters.MenuGroupItem} that holds a list of child items.
 */
public class MenuGroup extends MenuGroupItem {

    private boolean clickable;
    private List<MenuGroupItem> items = new ArrayList<MenuGroupItem>();

    public List<MenuGroupItem> getItems() {
        return items;
    }

    /**
     * Replaces the list reference itself, so later addItem calls append to the list passed in.
     */
    public void setItems(List<MenuGroupItem> items) {
        this.items = items;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public MenuGroupItem addItem(String name, String slug) {
        MenuGroupItem item = new MenuGroupItem();
        item.setName(name);
        item.setSlug(slug);
        items.add(item);

        return item;
    }
}
