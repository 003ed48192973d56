/*
 * Fluent builder for the navigation menu. It appends groups to a list in call order and keeps a
 * cursor on the last group and the last item added, which addItem, addTag, withPost and withLink
 * act on. get returns the builder's own list.
 */
package com.alvovo.app.adapters;

import java.util.ArrayList;
import java.util.List;

class MenuGroupBuilder {

    private List<MenuGroup> menuList = new ArrayList<MenuGroup>();
    /**
     * Null until the first addMenu, so addItem, withPost or withLink called before any addMenu
     * throw NullPointerException.
     */
    private MenuGroup mTargetMenu          = null;
    /**
     * addMenu resets this, so withPost and withLink right after it apply to the new group.
     */
    private MenuGroupItem mTargetMenuItem  = null;

    public static MenuGroupBuilder build() {
        return new MenuGroupBuilder();
    }

    public MenuGroupBuilder addMenu(String name) {
        return addMenu(name, null);
    }

    public MenuGroupBuilder addMenu(String name, String slug, boolean clickable) {
        mTargetMenu = new MenuGroup();
        mTargetMenuItem = null;
        mTargetMenu.setSlug(slug);
        mTargetMenu.setName(name);
        mTargetMenu.setClickable(clickable);
        menuList.add(mTargetMenu);

        return this;
    }

    public MenuGroupBuilder addMenu(String name, String slug) {
        return addMenu(name, slug, false);
    }

    public MenuGroupBuilder addMenu(String name, boolean clickable) {
        return addMenu(name, null, clickable);
    }

    public MenuGroupBuilder addItem(String name, String slug) {
        mTargetMenuItem = mTargetMenu.addItem(name, slug);
        return this;
    }

    public MenuGroupBuilder addItem(String name) {
        return addItem(name, null);
    }

    /**
     * Needs an item added since the last addMenu, because addMenu clears mTargetMenuItem.
     */
    public MenuGroupBuilder addTag(String tag) {
        mTargetMenuItem.addTag(tag);

        return this;
    }

    /**
     * On a group, as in addMenu("Trasferimenti Serie A").withPost(48863), the post id goes on the
     * group and the group becomes clickable. After an addItem it goes on that item, and the
     * group's clickable flag is left alone.
     */
    public MenuGroupBuilder withPost(int postId) {
        if (mTargetMenuItem != null) {
            mTargetMenuItem.setPostId(postId);
        } else {
            mTargetMenu.setPostId(postId);
            mTargetMenu.setClickable(true);
        }

        return this;
    }

    public MenuGroupBuilder withLink(String link) {
        if (mTargetMenuItem != null) {
            mTargetMenuItem.setLink(link);
        } else {
            mTargetMenu.setLink(link);
            mTargetMenu.setClickable(true);
        }

        return this;
    }

    public List<MenuGroup> get() {
        return this.menuList;
    }
}
