/*
 * Builds LayoutItem groups of Item objects, runs them through DataUtils.formatHomeLayoutData, and
 * renders every resulting entry as a short string. A whole expected row list then compares as one
 * string. setUp installs package "inst" and stores a local sticker keyed "got", the two items the
 * formatter drops from grids and lists.
 */
package com.bralerix.plugin.kika;

import android.content.pm.PackageInfo;

import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.model.app.LayoutItem;
import com.bralerix.plugin.kika.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** DataUtils.formatHomeLayoutData: the rows each group type becomes. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Before
    public void setUp() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "inst";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // commit writes synchronously, so the sticker list is in place before any test reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sticker", 0).edit()
                .putString("local_stickers", "[{\"stickerKey\":\"got\"}]").commit();
    }

    private static Item theme(String pkg) {
        Item item = new Item();
        item.pkgName = pkg;
        item.name = pkg;
        return item;
    }

    /** An item without a package: a sticker (or the "AD" slot), matched by key. */
    private static Item keyed(String key) {
        Item item = new Item();
        item.key = key;
        item.name = key;
        return item;
    }

    private static LayoutItem group(int type, int prefer, String title, Item... items) {
        LayoutItem group = new LayoutItem();
        group.type = type;
        group.prefer = prefer;
        group.title = title;
        // A null varargs array, passed as (Item[]) null, leaves items null, which is the case of a
        // group with no item list.
        group.items = items == null ? null : new ArrayList<>(Arrays.asList(items));
        return group;
    }

    /** "T(title)" for a title row, else "type:names". */
    private static String rows(LayoutItem... groups) {
        StringBuilder out = new StringBuilder();
        for (LayoutItemEntry entry : DataUtils.formatHomeLayoutData(Arrays.asList(groups))) {
            // Title entries print their group's title instead of items.
            if (entry.type == LayoutItemEntry.TYPE_TITLE) {
                out.append("T(").append(entry.group.title).append(") ");
                continue;
            }
            out.append(entry.type).append(':');
            List<String> names = new ArrayList<>();
            for (Item item : entry.items) {
                names.add(item.name);
            }
            out.append(String.join(",", names)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void gridsDropInstalledItemsCapByPreferAndKeepAnEvenCount() {
        // "inst" is dropped, and a, b and c become one type-3 row each, while the keyed "AD" item
        // becomes a type-9 row. That leaves four items, an even count.
        assertEquals("T(Hot) 3:a 3:b 3:c 9:AD",
                rows(group(4, 0, "Hot", theme("inst"), theme("a"), theme("b"), theme("c"), keyed("AD"))));
        // prefer 3 caps to three, then the odd count drops to two.
        assertEquals("T(Hot) 3:a 3:b", rows(group(4, 3, "Hot", theme("a"), theme("b"), theme("c"))));
        // One item left after dropping the installed one: no rows and no lone title.
        assertEquals("", rows(group(4, 0, "Hot", theme("inst"), theme("a"))));
        // Type 8: the grid without a title; a downloaded sticker is dropped like an installed app.
        assertEquals("3:a 3:b", rows(group(8, 0, "Hot", keyed("got"), theme("a"), theme("b"), theme("c"))));
    }

    @Test
    public void listsAndSinglesCapByPreferWithoutRounding() {
        // "inst" is dropped from type 3, so a, b and c give type-5 rows. Type 9 with prefer 1
        // keeps only x, as a type-4 row with no title. Type 5 drops the sticker "got" and gives y
        // and z as type-4 rows. Type 7 with prefer 1 keeps only q, as a type-5 row.
        assertEquals("T(New) 5:a 5:b 5:c 4:x T(Pick) 4:y 4:z 5:q",
                rows(group(3, 0, "New", theme("inst"), theme("a"), theme("b"), theme("c")),
                        group(9, 1, "Dropped title", theme("x"), theme("w")),
                        group(5, 0, "Pick", keyed("got"), theme("y"), theme("z")),
                        group(7, 1, "Dropped title", theme("q"), theme("r"))));
        // Prefer 1 keeps one of the two items, and no even-count rounding applies.
        assertEquals("T(New) 5:a", rows(group(3, 1, "New", theme("a"), theme("b"))));
    }

    @Test
    public void slidersAndWholeGroupRows() {
        LayoutItem slider = group(1, 2, "Slides", theme("inst"), theme("a"), theme("b"), theme("c"));
        // The slider drops "inst", and prefer 2 keeps a and b in one type-1 row. Type 2 keeps the
        // installed item in a type-6 row, and type 6 gives a type-7 row. Type 10 gives an empty
        // type-8 row, while null items and type 12 give nothing.
        assertEquals("1:a,b 6:inst,a 7:inst 8:",
                rows(slider,
                        group(2, 0, "Kept", theme("inst"), theme("a")),
                        group(6, 0, "Kept", theme("inst")),
                        group(10, 0, "Entry"),
                        group(11, 0, "No items", (Item[]) null),
                        group(12, 0, "Unknown", theme("a"))));
        // The slider group itself now holds only the shown items.
        assertEquals(2, slider.items.size());
    }
}
