package com.ls.dailysteals.ui.menu;

import android.graphics.drawable.Drawable;

/**
 * Headers leave icon unset. Only entries of type Item get one.
 */
class MenuItem {
    public static final String TAG = MenuItem.class.getSimpleName();

    enum Type {
        Item,
        Header
    }

    int id;
    String title;
    Drawable icon;
    Type type;
}
