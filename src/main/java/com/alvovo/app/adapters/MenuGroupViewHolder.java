/*
 * Caches the name TextView of a group row, so rebinding to another MenuGroup only sets the text
 * without searching the view tree again.
 */
package com.alvovo.app.adapters;

import android.view.View;
import android.widget.TextView;

import com.alvovo.app.R;

public class MenuGroupViewHolder {

    private MenuGroup menuGroup;

    private TextView mMenuName;

    public void setMenuGroup(MenuGroup menuGroup) {
        this.menuGroup = menuGroup;
        mMenuName.setText(menuGroup.getName());
    }

    public MenuGroupViewHolder(View v) {
        mMenuName = (TextView) v.findViewById(R.id.menugroup_name);
    }
}
