/*
 * Turns the server's home layout groups into a flat list of adapter entries, and checks whether an
 * item's app or sticker is already on the device. formatHomeLayoutData walks the groups in order
 * and handles each by type. For most types it removes items already installed and emits one entry
 * per remaining item, sometimes preceded by a title entry. For the slider, card, icon and entry
 * types it wraps the whole group as a single entry. hasDownloaded checks the package manager for
 * items with a package name, and the locally saved sticker list for items without one.
 */
package com.bralerix.plugin.kika.utils;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.model.app.LayoutItem;
import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.kika.sticker.StickerManager;
import com.bralerix.plugin.kika.ui.adapter.LayoutListAdapter;
import com.bralerix.plugin.managers.App;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {
    /**
     * Null input returns null, which updateUI treats as empty; non-null input returns a non-null
     * list. Groups whose items are null are skipped before the type switch, even for types 10 and
     * 11. Unknown types add nothing.
     */
    public static List<LayoutItemEntry> formatHomeLayoutData(List<LayoutItem> data) {
        if (data == null) {
            return null;
        }
        List<LayoutItemEntry> finalList = new ArrayList<>();
        for (LayoutItem group : data) {
            if (group.items == null) {
                continue;
            }
            int showCount = 0;
            // Most cases share a pattern: drop downloaded items, then take showCount = prefer,
            // where 0 means all, capped at the number of remaining items.
            switch (group.type) {
                case 4:
                    List<Item> gridList = new ArrayList<>();
                    for (Item item : group.items) {
                        if (!hasDownloaded(item)) {
                            gridList.add(item);
                        }
                    }
                    int gridItemCount = gridList.size();
                    if (gridItemCount > 0) {
                        // Example: 5 remaining items with prefer 0 gives 5, trimmed to 4 to stay
                        // even; prefer 3 gives 3, trimmed to 2. With 1 remaining item the count
                        // becomes 0, and neither a title nor any item is added.
                        showCount = group.prefer == 0 ? gridItemCount : group.prefer;
                        if (showCount > gridItemCount) {
                            showCount = gridItemCount;
                        }
                        if (showCount % 2 != 0) {
                            showCount--;
                        }
                        if (showCount > 0) {
                            if (!TextUtils.isEmpty(group.title)) {
                                // The title is added only after showCount is known to be positive,
                                // so a group never leaves a heading with no items under it.
                                finalList.add(LayoutItemEntry.createTitle(group));
                            }

                            for (int i = 0; i < showCount; i++) {
                                // Each grid cell becomes its own entry holding a one-item list. An
                                // item whose key is "AD" becomes an ad entry instead of a grid
                                // entry.
                                List<Item> itemList = new ArrayList<>();
                                Item item = gridList.get(i);
                                itemList.add(item);
                                if ("AD".equals(item.key)) {
                                    finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_AD, itemList));
                                } else {
                                    finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_GRID, itemList));
                                }
                            }
                        }
                    }
                    break;
                // Row type: like the grid type but with no even trimming; for example, prefer 10
                // with 4 remaining items gives 4 row entries under the optional title.
                case 3:
                    List<Item> rowList = new ArrayList<>();
                    for (Item item : group.items) {
                        if (!hasDownloaded(item)) {
                            rowList.add(item);
                        }
                    }
                    int listItemCount = rowList.size();

                    if (listItemCount > 0) {
                        showCount = group.prefer == 0 ? listItemCount : group.prefer;
                        if (showCount > listItemCount) {
                            showCount = listItemCount;
                        }

                        if (showCount > 0) {
                            if (!TextUtils.isEmpty(group.title)) {
                                finalList.add(LayoutItemEntry.createTitle(group));
                            }
                            for (int i = 0; i < showCount; i++) {
                                List<Item> itemList = new ArrayList<>();
                                itemList.add(rowList.get(i));
                                finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_ROW, itemList));
                            }
                        }
                    }
                    break;
                // Slider type: the capped items replace group.items on the caller's LayoutItem
                // itself, so the input list is changed, and the whole group becomes one slider
                // entry with no title entry.
                case 1:
                    List<Item> sliderList = new ArrayList<>();
                    for (Item item : group.items) {
                        if (!hasDownloaded(item)) {
                            sliderList.add(item);
                        }
                    }
                    int sliderCount = sliderList.size();
                    if (sliderCount > 0) {
                        showCount = group.prefer == 0 ? sliderCount : group.prefer;
                        if (showCount > sliderCount) {
                            showCount = sliderCount;
                        }
                        if (showCount > 0) {
                            List<Item> itemList = new ArrayList<>();
                            for (int i = 0; i < showCount; i++) {
                                itemList.add(sliderList.get(i));
                            }
                            if (itemList.size() > 0) {
                                group.items = itemList;
                                finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_SLIDER, group));
                            }
                        }
                    }
                    break;
                case 2:
                    // Card and icon types keep every item without a download check and add the
                    // group as one entry when it has at least one item.
                    if (group.items != null && group.items.size() > 0) {
                        finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_GROUP_CARDS, group));
                    }
                    break;
                case 6:
                    if (group.items != null && group.items.size() > 0) {
                        finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_GROUP_ICONS, group));
                    }
                    break;
                // Same as the row type but never adds a title entry.
                case 7:
                    List<Item> untitledRowList = new ArrayList<>();
                    for (Item item : group.items) {
                        if (!hasDownloaded(item)) {
                            untitledRowList.add(item);
                        }
                    }
                    int untitledRowCount = untitledRowList.size();

                    if (untitledRowCount > 0) {
                        showCount = group.prefer == 0 ? untitledRowCount : group.prefer;
                        if (showCount > untitledRowCount) {
                            showCount = untitledRowCount;
                        }

                        if (showCount > 0) {
                            for (int i = 0; i < showCount; i++) {
                                List<Item> itemList = new ArrayList<>();
                                itemList.add(untitledRowList.get(i));
                                finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_ROW, itemList));
                            }
                        }
                    }
                    break;
                // Same as the grid type, including even trimming and "AD" handling, but never adds
                // a title entry.
                case 8:
                    List<Item> untitledGridList = new ArrayList<>();
                    for (Item item : group.items) {
                        if (!hasDownloaded(item)) {
                            untitledGridList.add(item);
                        }
                    }
                    int untitledGridCount = untitledGridList.size();

                    if (untitledGridCount > 0) {
                        showCount = group.prefer == 0 ? untitledGridCount : group.prefer;
                        if (showCount > untitledGridCount) {
                            showCount = untitledGridCount;
                        }
                        if (showCount % 2 != 0) {
                            showCount--;
                        }

                        if (showCount > 0) {
                            for (int i = 0; i < showCount; i++) {
                                List<Item> itemList = new ArrayList<>();
                                Item item = untitledGridList.get(i);
                                itemList.add(item);
                                if ("AD".equals(item.key)) {
                                    finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_AD, itemList));
                                } else {
                                    finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_GRID, itemList));
                                }
                            }
                        }
                    }
                    break;
                // Each remaining item becomes its own single entry, with no title entry.
                case 9:
                    List<Item> untitledSingleList = new ArrayList<>();
                    for (Item item : group.items) {
                        if (!hasDownloaded(item)) {
                            untitledSingleList.add(item);
                        }
                    }
                    int untitledSingleCount = untitledSingleList.size();

                    if (untitledSingleCount > 0) {
                        showCount = group.prefer == 0 ? untitledSingleCount : group.prefer;
                        if (showCount > untitledSingleCount) {
                            showCount = untitledSingleCount;
                        }

                        if (showCount > 0) {
                            for (int i = 0; i < showCount; i++) {
                                List<Item> itemList = new ArrayList<>();
                                itemList.add(untitledSingleList.get(i));
                                finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_SINGLE, itemList));
                            }
                        }
                    }
                    break;
                // Same as the previous type, but preceded by the group title when it is non-empty
                // and at least one item is shown.
                case 5:
                    List<Item> singleList = new ArrayList<>();
                    for (Item item : group.items) {
                        if (!hasDownloaded(item)) {
                            singleList.add(item);
                        }
                    }
                    int singleItemCount = singleList.size();

                    if (singleItemCount > 0) {
                        showCount = group.prefer == 0 ? singleItemCount : group.prefer;
                        if (showCount > singleItemCount) {
                            showCount = singleItemCount;
                        }

                        if (showCount > 0) {
                            if (!TextUtils.isEmpty(group.title)) {
                                finalList.add(LayoutItemEntry.createTitle(group));
                            }
                            for (int i = 0; i < showCount; i++) {
                                List<Item> itemList = new ArrayList<>();
                                itemList.add(singleList.get(i));
                                finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_SINGLE, itemList));
                            }
                        }
                    }
                    break;
                case 10:
                // Types 10 and 11 are added whole, with no download filtering and no count check.
                case 11:
                    finalList.add(LayoutItemEntry.createItem(LayoutListAdapter.TYPE_ENTRY, group));
                    break;
                default:
                    break;
            }
        }
        return finalList;
    }


    /**
     * A null item counts as not downloaded, so it stays in the list. An item with an empty package
     * name is treated as a sticker and looked up by its key.
     */
    public static boolean hasDownloaded(Item item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.pkgName)) {
            //sticker
            return hasStickerDownloaded(item.key);
        }
        return hasDownloaded(item.pkgName);
    }

    /**
     * getPackageInfo throws when the package is not installed; the exception is swallowed, leaving
     * pkgInfo null, so the result is false. An empty name is also false.
     */
    public static boolean hasDownloaded(String pkgName) {
        boolean downloaded = false;
        if (!TextUtils.isEmpty(pkgName)) {
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = App.getContext().getPackageManager().getPackageInfo(pkgName, 0);
            } catch (Exception ignore) {
            }
            downloaded = pkgInfo != null;
        }
        return downloaded;
    }

    /**
     * Reloads the full saved sticker list on every call, so formatHomeLayoutData reads it once per
     * sticker item it checks. Matching is a linear scan on stickerKey, and an empty key is false.
     */
    public static boolean hasStickerDownloaded(String key) {
        boolean downloaded = false;
        if (!TextUtils.isEmpty(key)) {
            List<Sticker> localStickers = StickerManager.getInstance().loadLocalStickerFromSharedPreferences();
            if (localStickers.size() == 0) {
                return downloaded;
            }
            for (Sticker s : localStickers) {
                if (key.equals(s.stickerKey)) {
                    downloaded = true;
                    break;
                }
            }
        }
        return downloaded;
    }

}
