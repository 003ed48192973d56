/*
 * Builds the drawer's ExpandableListView from a MenuGroupAdapter and turns taps into calls to the
 * hosting activity's onMenuItemSelected. onAttach casts the activity to NavigationDrawerCallbacks,
 * so the host must implement it. onCreate builds the adapter and, only on a fresh start, chooses
 * the first group. onCreateView wires the group and child clicks. Every choice goes through
 * selectItem, which closes the drawer once setUp has supplied the DrawerLayout and container view,
 * then hands over the entry's fields with a location label.
 */
package com.alvovo.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alvovo.app.adapters.MenuGroup;
import com.alvovo.app.adapters.MenuGroupAdapter;
import com.alvovo.app.adapters.MenuGroupItem;

import java.util.List;

/**
 * The navigation drawer: shows MenuGroupAdapter's menu and hands the chosen entry to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in onAttach; a host activity that doesn't implement NavigationDrawerCallbacks fails
     * there with a ClassCastException.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Null until setUp runs; while it is, selectItem calls back without closing anything.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private MenuGroupAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new MenuGroupAdapter(getActivity());
        // On first creation the first entry, Home, is chosen, so the app opens on the latest posts.
        if (savedInstanceState == null) {
            // A MenuGroup is passed where selectItem takes a MenuGroupItem, so a group is itself
            // an entry with its own slug, tags, post id and link. If setUp hasn't run yet, this
            // first selection only calls back.
            MenuGroup home = mAdapter.getMenuGroups().get(0);
            selectItem(home, home.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExpandableListView menu = (ExpandableListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        menu.setAdapter(mAdapter);
        menu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                MenuGroup group = mAdapter.getMenuGroups().get(groupPosition);
                if (!group.isClickable()) {
                    // The list expands or collapses the group.
                    return false;
                }
                selectItem(group, group.getName());
                // Returning true consumes the click, so a clickable group never expands.
                return true;
            }
        });
        menu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MenuGroup group = mAdapter.getMenuGroups().get(groupPosition);
                MenuGroupItem item = group.getItems().get(childPosition);
                // The label joins both names, so group "G" with item "I" gives "G / I", while a
                // clickable group's label is its name alone.
                selectItem(item, group.getName() + " / " + item.getName());
                return true;
            }
        });
        return menu;
    }

    /**
     * Looks fragmentId up among the activity's views, so the host calls it after its layout is
     * set; until then, selections leave the drawer as it is.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    private void selectItem(MenuGroupItem item, String location) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // Passes every field as is: tags may be null and postId is 0 when unset, and the host
        // decides which field the entry uses.
        mCallbacks.onMenuItemSelected(item.getName(), item.getSlug(), item.getTags(),
                item.getPostId(), item.getLink(), location);
    }

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {

        /**
         * location is the label selectItem's callers build, for the host to show.
         */
        void onMenuItemSelected(String name, String slug, List<String> tags, int postId, String link, String location);
    }
}
