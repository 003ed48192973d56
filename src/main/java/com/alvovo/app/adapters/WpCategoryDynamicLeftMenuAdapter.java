/*
 * List adapter that shows top-level categories by name. The constructor copies only the categories
 * without a parent into its own WpCategories, and every count, item and id lookup indexes that
 * filtered copy. Rows are reused through convertView, with a holder in each row's tag that is
 * rebound to the category at the position.
 */
package com.alvovo.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovo.app.R;
import com.alvovo.app.models.WpCategories;
import com.alvovo.app.models.WpCategory;

public class WpCategoryDynamicLeftMenuAdapter extends BaseAdapter {

    private Context context;
    private WpCategories categories;

    public WpCategoryDynamicLeftMenuAdapter(Context context, WpCategories categories) {
        super();
        this.context = context;
        this.categories = new WpCategories();
        // Example: given A with no parent, B under A and C with no parent, positions 0 and 1 hold
        // A and C. Later additions to the passed list are not seen.
        for (WpCategory wpCategory : categories) {
            if (wpCategory.getParent() == null) {
                this.categories.add(wpCategory);
            }
        }
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the category's own id rather than its position.
        return this.categories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.wp_category_left_menu_item, null);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        WpCategory category = this.categories.get(position);
        viewHolder.setCategory(category);

        return v;
    }

    /**
     * Non-static inner class that keeps the bound category next to the name view, readable through
     * getCategory.
     */
    private class ViewHolder {

        private TextView categoryName;
        private WpCategory category;

        public void setCategory(WpCategory category) {
            this.category = category;
            this.categoryName.setText(this.category.getName());
        }

        public WpCategory getCategory() {
            return this.category;
        }

        public ViewHolder(View v) {
            this.categoryName = (TextView) v.findViewById(R.id.category_name);
        }
    }
}
