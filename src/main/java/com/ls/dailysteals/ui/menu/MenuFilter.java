package com.ls.dailysteals.ui.menu;

import com.ls.dailysteals.util.Matcher;

public class MenuFilter extends Matcher<Integer> {

    public static final int REMOVE = 0;

    /**
     * True only when the matcher maps this id to REMOVE.
     */
    public boolean remove(int id) {
        return match(id) == REMOVE;
    }
}
