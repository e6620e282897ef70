package com.bralerix.plugin.kika.model.app;

import java.util.List;

/**
 * One group of the home page layout; type picks how its items are shown.
 */
public class LayoutItem {
    public int type;
    public int prefer;
    public String title;
    /**
     * LayoutItemEntry.createItem(type, group) shares this list instead of copying it.
     */
    public List<Item> items;
}
