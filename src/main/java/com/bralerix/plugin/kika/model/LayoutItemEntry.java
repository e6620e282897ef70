package com.bralerix.plugin.kika.model;

import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.model.app.LayoutItem;

import java.util.List;

/**
 * One row of the home list: a group title, or a row of the given type holding either a few items
 * or a whole group.
 */
public class LayoutItemEntry {
    /**
     * 0 is kept for titles; the row types in LayoutListAdapter start at 1.
     */
    public static final int TYPE_TITLE = 0;

    public int type;
    public LayoutItem group;
    public List<Item> items;

    public static LayoutItemEntry createTitle(LayoutItem group) {
        LayoutItemEntry entry = new LayoutItemEntry();
        entry.type = TYPE_TITLE;
        entry.group = group;
        return entry;
    }

    /**
     * The list is kept as given. group stays null, so holders that read the group title need the
     * other factory.
     */
    public static LayoutItemEntry createItem(int type, List<Item> items) {
        LayoutItemEntry entry = new LayoutItemEntry();
        entry.type = type;
        entry.items = items;
        return entry;
    }

    public static LayoutItemEntry createItem(int type, LayoutItem group) {
        LayoutItemEntry entry = new LayoutItemEntry();
        entry.type = type;
        entry.group = group;
        // Shares the group's list; a null list there stays null here.
        entry.items = group.items;
        return entry;
    }
}
