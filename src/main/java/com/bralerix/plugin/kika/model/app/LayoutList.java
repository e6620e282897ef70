/*
 * Data of the home layout reply: the page's groups in order.
 */
package com.bralerix.plugin.kika.model.app;

import java.util.List;

public class LayoutList {
    public List<LayoutItem> layoutList;
}
