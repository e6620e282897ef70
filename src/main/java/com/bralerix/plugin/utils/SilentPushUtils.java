/*
 * Keeps in shared preferences the state used to notify users who have not opened the app for a
 * while. That state is the time the app was last used, a rotating index from 0 to 3 that picks a
 * matching title, subtitle and icon, and one flag for each supported day count (2, 5, 7, 8)
 * recording whether that notification was sent. The index is cached in a static field, so
 * updateLastResIndex drops the cache after each write. A separate cleared flag lets
 * clearNotifiedDaysMarks do its writes once, until a day flag is written again.
 */
package com.bralerix.plugin.utils;

import android.content.Context;

import com.bralerix.plugin.R;
import com.bralerix.plugin.kika.utils.SharedPreferencesUtils;
import com.elrotix.app.LOG;

public class SilentPushUtils {

    private static final String SP_LAST_USED_TIME = "app_last_used_time";

    private static final String SP_LAST_RES_INDEX = "sp_last_res_index";

    private static final String SP_HAS_NOTIFIED_TWO_DAYS = "sp_has_notified_two_days";

    private static final String SP_HAS_NOTIFIED_FIVE_DAYS = "sp_has_notified_five_days";

    private static final String SP_HAS_NOTIFIED_SEVEN_DAYS = "sp_has_notified_seven_days";

    private static final String SP_HAS_NOTIFIED_EIGHT_DAYS = "sp_has_notified_eight_days";

    /**
     * Set once clearNotifiedDaysMarks has reset all four day flags, and set back to false by any
     * markNotifiedDays write, so a repeated clear is skipped until a flag changes.
     */
    private static final String SP_HAS_CLEARED_MARKS = "sp_has_cleared_marks";

    /**
     * In-memory copy of the stored resource index; -1 means it has not been read yet, so the next
     * getLastResIndex loads it from preferences.
     */
    private static int sLastResIndex = -1;

    /**
     * Set app's last used time
     *
     * @param context Context object
     */
    public static void setLastUsedTime(Context context) {
        // A null context does nothing; nothing is stored or logged.
        if (context != null) {
            SharedPreferencesUtils
                    .setSharedPreferences(context, SP_LAST_USED_TIME, System.currentTimeMillis());
            LOG.e("setLastUsedTime:" + System.currentTimeMillis());
        }
    }

    /**
     * Get the stored last used time of this app.
     *
     * @param context Context object
     */
    public static long getLastUsedTime(Context context) {
        // A null context yields 0; otherwise it is whatever the preferences helper returns for
        // this key, including its default when nothing was stored yet.
        return context == null ? 0 : SharedPreferencesUtils
                .getSharedPreferencesLong(context, SP_LAST_USED_TIME);
    }

    /**
     * Get last used resource index of the message for silent users
     */
    private static int getLastResIndex(Context context) {
        if (context == null) {
            return 0;
        }

        // Only the first call after start or after clearLastResIndex reads preferences; later
        // calls reuse the cached value.
        if (sLastResIndex == -1) {
            sLastResIndex = SharedPreferencesUtils
                    .getSharedPreferencesInt(context, SP_LAST_RES_INDEX);
        }

        return sLastResIndex;
    }

    /**
     * Call this method to make next time getLastResIndex get the index from SP again.
     */
    private static void clearLastResIndex() {
        sLastResIndex = -1;
    }

    /**
     * Update resource index value.
     */
    public static void updateLastResIndex(Context context) {
        if (context != null) {
            int lastIndex = getLastResIndex(context);
            // Steps through a cycle of four that matches the four resource variants, 0→1→2→3→0;
            // for example, a stored 3 becomes (3 + 1) % 4 = 0.
            int updateIndex = (lastIndex + 1) % 4;

            SharedPreferencesUtils
                    .setSharedPreferencesInt(context, SP_LAST_RES_INDEX, updateIndex);

            // Resetting the cache makes the new value visible; without it the getters would keep
            // returning the old index for the rest of the process.
            clearLastResIndex();
        }
    }

    /**
     * Get title content resource id for silent users.
     */
    public static int getTitleRes(Context context) {
        // 0 is not a valid resource id, so callers must handle the null-context case.
        if (context == null) {
            return 0;
        }

        // Preset to variant 1 so an index outside 0 to 3 falls through the default branch and
        // still returns a usable resource.
        int titleRes = R.string.silent_users_title_1;
        int index = getLastResIndex(context);

        switch (index) {
            case 0:
                titleRes = R.string.silent_users_title_1;
                break;

            case 1:
                titleRes = R.string.silent_users_title_2;
                break;

            case 2:
                titleRes = R.string.silent_users_title_3;
                break;

            case 3:
                titleRes = R.string.silent_users_title_4;
                break;

            default:
                break;
        }

        return titleRes;
    }

    /**
     * Get subtitle content resource id for silent users.
     */
    public static int getContentRes(Context context) {
        if (context == null) {
            return 0;
        }

        // As in getTitleRes, an index outside 0 to 3 keeps the first variant.
        int contentRes = R.string.silent_users_subtitle_1;
        int index = getLastResIndex(context);

        switch (index) {
            case 0:
                contentRes = R.string.silent_users_subtitle_1;
                break;

            case 1:
                contentRes = R.string.silent_users_subtitle_2;
                break;

            case 2:
                contentRes = R.string.silent_users_subtitle_3;
                break;

            case 3:
                contentRes = R.string.silent_users_subtitle_4;
                break;

            default:
                break;
        }

        return contentRes;
    }

    /**
     * Get icon resource id for silent users.
     */
    public static int getIconRes(Context context) {
        if (context == null) {
            return 0;
        }

        // As in getTitleRes, an index outside 0 to 3 keeps the first icon.
        int iconRes = R.drawable.silent_push_icon_index_1;
        int index = getLastResIndex(context);

        switch (index) {
            case 0:
                iconRes = R.drawable.silent_push_icon_index_1;
                break;

            case 1:
                iconRes = R.drawable.silent_push_icon_index_2;
                break;

            case 2:
                iconRes = R.drawable.silent_push_icon_index_3;
                break;

            case 3:
                iconRes = R.drawable.silent_push_icon_index_4;
                break;

            default:
                break;
        }

        return iconRes;
    }

    /**
     * Mark or unmark the notified state for the given number of days.
     */
    public static void markNotifiedDays(Context context, boolean hasNotified, int day) {
        if (context != null) {
            // Only 2, 5, 7 and 8 days map to a key; any other day leaves sp null, and nothing is
            // written.
            String sp = null;
            switch (day) {
                case 2:
                    sp = SP_HAS_NOTIFIED_TWO_DAYS;
                    break;

                case 5:
                    sp = SP_HAS_NOTIFIED_FIVE_DAYS;
                    break;

                case 7:
                    sp = SP_HAS_NOTIFIED_SEVEN_DAYS;
                    break;

                case 8:
                    sp = SP_HAS_NOTIFIED_EIGHT_DAYS;
                    break;

                default:
                    break;
            }

            if (sp != null) {
                SharedPreferencesUtils.setSharedPreferences(context, sp, hasNotified);
                // Any write, even one that clears a flag, marks the set as not cleared, so
                // clearNotifiedDaysMarks will run again.
                markHasClearedMarks(context, false);
            }
        }
    }

    /**
     * Whether the notified state for the given number of days is set.
     */
    public static boolean hasNotifiedDays(Context context, int day) {
        boolean result = false;
        if (context != null) {
            String sp = null;
            switch (day) {
                case 2:
                    sp = SP_HAS_NOTIFIED_TWO_DAYS;
                    break;

                case 5:
                    sp = SP_HAS_NOTIFIED_FIVE_DAYS;
                    break;

                case 7:
                    sp = SP_HAS_NOTIFIED_SEVEN_DAYS;
                    break;

                case 8:
                    sp = SP_HAS_NOTIFIED_EIGHT_DAYS;
                    break;

                default:
                    break;
            }

            // An unsupported day count reports false, the same as a null context.
            if (sp != null) {
                result = SharedPreferencesUtils
                        .getSharedPreferencesBoolean(context, sp, false);
            }
        }
        return result;
    }

    private static void markHasClearedMarks(Context context, boolean hasClearedMarks) {
        if (context != null) {
            SharedPreferencesUtils
                    .setSharedPreferencesBoolean(context, SP_HAS_CLEARED_MARKS, hasClearedMarks);
        }
    }

    private static boolean hasClearedMarks(Context context) {
        boolean hasCleared = false;
        if (context != null) {
            hasCleared = SharedPreferencesUtils
                    .getSharedPreferencesBoolean(context, SP_HAS_CLEARED_MARKS, false);
        }
        return hasCleared;
    }

    /**
     * Clears all has notified flags.
     */
    public static void clearNotifiedDaysMarks(Context context) {
        // Skipped when the cleared flag is already set, so repeated calls do no writes.
        if (context != null && !hasClearedMarks(context)) {
            markNotifiedDays(context, false, 2);
            markNotifiedDays(context, false, 5);
            markNotifiedDays(context, false, 7);
            markNotifiedDays(context, false, 8);

            // Must come after the four calls above, because each of them sets the cleared flag
            // back to false.
            markHasClearedMarks(context, true);
        }
    }
}
