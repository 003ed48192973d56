/*
 * Holds the name TextView of one menu item row, looked up once when the row is inflated, together
 * with the item bound to that row. Binding stores the item and shows its name.
 */
package com.alvovo.app.adapters;

import android.view.View;
import android.widget.TextView;

import com.alvovo.app.R;

public class MenuGroupItemViewHolder {

    private MenuGroupItem menuGroupItem;
    private TextView mItemName;

    public MenuGroupItem getMenuGroupItem() {
        return menuGroupItem;
    }

    public void setMenuGroupItem(MenuGroupItem item) {
        this.menuGroupItem = item;
        this.mItemName.setText(item.getName());
    }

    public MenuGroupItemViewHolder(View v) {
        mItemName   = (TextView) v.findViewById(R.id.menugroupitem_name);
    }
}
