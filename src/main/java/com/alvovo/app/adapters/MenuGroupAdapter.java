/*
 * Feeds a fixed two-level navigation menu to an expandable list. The constructor builds the whole
 * menu once with MenuGroupBuilder. Every count, item and view lookup then indexes straight into
 * that list of groups and each group's item list. Group and child rows are inflated once and
 * reused through convertView, with a view holder kept in each row's tag and rebound to the current
 * group or item.
 */
package com.alvovo.app.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import com.alvovo.app.R;

import java.util.List;

public class MenuGroupAdapter implements ExpandableListAdapter {


    private List<MenuGroup> menuGroups = null;
    private Context mContext;

    /**
     * Groups passed true, or given a post or link before any item, are clickable themselves.
     * "Home" is clickable with no slug and no children, while "Esclusive" and "Editoriale" are
     * clickable with a category slug and no children.
     */
    public MenuGroupAdapter(Context context) {
        super();
        mContext = context;

        // Each addMenu starts a new group, and the addItem calls after it attach to that group.
        // withPost and withLink apply to the last item added, or to the group while no item has
        // been added to it yet.
        // "Probabili formazioni" and similar entries open a post or link instead of a category.
        menuGroups = MenuGroupBuilder
            .build()
            .addMenu("Home", true)
                .addMenu("Trasferimenti Serie A")
                    .withPost(48863)
                    .addMenu("Notizie")
                        .addItem("Ultime News", "ultime-news")
                        .addItem("Calcio Mercato", "calciomercato")
                        .addItem("Calcio Estero", "calcio-estero")
                    .addMenu("Esclusive", "esclusive", true)
                    .addMenu("Video")
                        .addItem("Highlights", "highlights-serie-a-video-gol")
                        .addItem("Divertenti", "video-divertenti-calcio")
                    .addMenu("Fantacalcio")
                        .addItem("Probabili formazioni")
                            .withPost(49306)
                        .addItem("Consigli", "consigli-fantacalcio")
                        .addItem("Pagelle")
                            .withLink("http://football-portal.example/49308/pagelle-serie-a-gazzetta-voti-fantacalcio/")
                        .addItem("Quotazioni Gazzetta")
                            .withLink("http://football-portal.example/50148/quotazioni-fantacalcio-gazzetta-calciatori-serie-a/")
                    .addMenu("Editoriale", "editoriale-2", true)
                    .addMenu("Squadre")
                        .addItem("Atalanta", "atalanta-news")
                        .addItem("Cesena", "cesena-news")
                        .addItem("Cagliari", "cagliari-news")
                        .addItem("Empoli", "empoli-news")
                        .addItem("Chievo", "chievo-news")
                        .addItem("Fiorentina", "fiorentina-news")
                        .addItem("Genoa", "genoa-news")
                        .addItem("Inter", "inter-news")
                        .addItem("Juventus", "juventus-news")
                        .addItem("Lazio", "lazio-news")
                        .addItem("Milan", "milan-news")
                        .addItem("Napoli", "napoli-news")
                        .addItem("Palermo", "palermo-news")
                        .addItem("Parma", "parma-news")
                        .addItem("Sassuolo", "sassuolo-news")
                        .addItem("Roma", "roma-news")
                        .addItem("Sampdoria", "sampdoria-news")
                        .addItem("Torino", "torino-news")
                        .addItem("Udinese", "udinese-news")
                        .addItem("Verona", "verona-news")
            .get();

    }

    /**
     * Returns the adapter's own list, so changes made through it alter what the adapter reports.
     */
    public List<MenuGroup> getMenuGroups() {
        return menuGroups;
    }

    /**
     * Observers are neither stored nor notified, so the list view is never told about changes to
     * the groups.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return menuGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group added without items, such as a clickable category, reports zero children.
        return menuGroups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return menuGroups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions, and hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the decimal digits of both positions: group 3, child 12 gives "312" and so id 312.
        return Integer.parseInt(Integer.toString(groupPosition) + Integer.toString(childPosition));
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The holder is created only when a row is freshly inflated and is otherwise taken back
        // from the recycled row's tag. It is then rebound to this position's group on every call.
        View v         = convertView;
        MenuGroupViewHolder viewHolder = null;

        if (v == null) {
            LayoutInflater viewInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = viewInflater.inflate(R.layout.fragment_navigation_menugroup, null);
            viewHolder = new MenuGroupViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (MenuGroupViewHolder) v.getTag();
        }

        viewHolder.setMenuGroup(menuGroups.get(groupPosition));

        return v;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View v = convertView;
        MenuGroupItemViewHolder viewHolder = null;
        if (v == null) {
            LayoutInflater viewInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = viewInflater.inflate(R.layout.fragment_navigation_menugroupitem, null);
            viewHolder = new MenuGroupItemViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (MenuGroupItemViewHolder) v.getTag();
        }

        // Same lookup as getChild; the holder shows only the item's name.
        MenuGroupItem item = menuGroups.get(groupPosition).getItems().get(childPosition);
        viewHolder.setMenuGroupItem(item);


        return v;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long l, long l2) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long l) {
        return 0;
    }
}
