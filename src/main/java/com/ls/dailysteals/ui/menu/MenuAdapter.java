/*
 * List adapter for the drawer menu. It shows two kinds of rows from a fixed list of MenuItem:
 * section headers and clickable items. Rows are recycled through view holders stored as view tags.
 * A SelectedChoiceHelper tracks the highlighted row and supplies the background of each item row.
 * DrawerMenu selects a row by menu id through setItem, and on a click it reads the menu id back as
 * the row id.
 */
package com.ls.dailysteals.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.ui.adapter.SelectedChoiceHelper;

import java.util.List;

class MenuAdapter extends BaseAdapter {

    private final static int HEADER = 0;
    private final static int ITEM = HEADER + 1;
    /**
     * The view types are 0 and 1, so the count is 2; getViewTypeCount must return a bound greater
     * than every type value.
     */
    private final static int VIEW_TYPE_COUNT = ITEM + 1;

    private List<MenuItem> items;

    private LayoutInflater inflater;
    private SelectedChoiceHelper helper;

    MenuAdapter(Context context, List<MenuItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;

        helper = new SelectedChoiceHelper() {
            @Override
            protected BaseAdapter getBaseAdapter() {
                return MenuAdapter.this;
            }
        };
    }

    /**
     * Finds the first item whose id matches and selects its position. Returns that index, or -1
     * with the selection unchanged when no item has the id. Example: with items [header, Deals,
     * Cart], the Cart id gives 2.
     */
    int setItem(int itemId) {
        int index = -1;

        for (MenuItem item : items) {
            if (item.id == itemId) {
                index = items.indexOf(item);
                setSelection(index);
                break;
            }
        }

        return index;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        final int type;
        final MenuItem item = items.get(position);
        // Only Header and Item are accepted. Any other type throws IllegalArgumentException, and
        // so do isEnabled and getView, which call this.
        switch (item.type) {
            case Header:
                type = HEADER;
                break;
            case Item:
                type = ITEM;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        final int viewType = getItemViewType(position);
        // Header rows cannot be clicked or selected in the list.
        return viewType == HEADER ? false : super.isEnabled(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the menu id rather than the position; DrawerMenu's click listener passes this
        // value to setItem.
        return items.get(i).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final MenuItem menuItem = getItem(position);

        final ItemHolder item;
        final HeaderHolder header;

        switch (getItemViewType(position)) {
            case HEADER:
                if (view == null) {
                    view = inflater.inflate(R.layout.item_menu_header, null);

                    header = bindHeaderItem(view);

                    view.setTag(header);
                } else if (view.getTag() instanceof HeaderHolder) {
                    header = (HeaderHolder) view.getTag();
                } else {
                    // A recycled view whose tag is not a HeaderHolder was built for the other row
                    // type, so calling again with no view builds a fresh header view.
                    return getView(position, null, parent);
                }

                header.text.setText(menuItem.title);
                break;
            case ITEM:
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_menu, null);

                    item = bindMenuItem(view);

                    view.setTag(item);
                } else if (view.getTag() instanceof ItemHolder) {
                    item = (ItemHolder) view.getTag();
                } else {
                    // Same recovery for an item row that was handed a recycled header view.
                    return getView(position, null, parent);
                }

                item.icon.setImageDrawable(menuItem.icon);
                item.text.setText(menuItem.title);

                // The helper picks the background for this position, which is how the selected row
                // shows as highlighted.
                view.setBackgroundResource(helper.getViewColor(position));
                break;
        }

        return view;
    }

    private ItemHolder bindMenuItem(View view) {
        ItemHolder result = new ItemHolder();
        result.icon = (ImageView) view.findViewById(R.id.imageMenuIcon);
        result.text = (TextView) view.findViewById(R.id.textMenuTitle);

        return result;
    }

    private HeaderHolder bindHeaderItem(View view) {
        HeaderHolder result = new HeaderHolder();
        result.text = (TextView) view.findViewById(R.id.list_menu_section_header);

        return result;
    }

    void setSelection(int position) {
        helper.setSelection(position);
    }

    private static class HeaderHolder {

        TextView text;

    }

    private static class ItemHolder {

        ImageView icon;
        TextView text;

    }

}
