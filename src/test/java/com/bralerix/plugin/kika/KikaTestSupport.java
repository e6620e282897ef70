package com.bralerix.plugin.kika;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the "more themes" tests. */
final class KikaTestSupport {

    private KikaTestSupport() {
    }

    /** Runs the main looper until the check holds (replies arrive on OkHttp's threads). */
    static void idleUntil(Check check) throws Exception {
        // 200 rounds of 50 ms give the check about 10 s before the test fails. Each round idles
        // first, so work already posted to the main thread is checked without sleeping.
        for (int i = 0; i < 200; i++) {
            // idle() runs only tasks already queued on the main looper. The sleep gives the
            // network threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    interface Check {
        boolean ok();
    }

    /** The texts of the shown TextViews under the view. */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only VISIBLE counts. An INVISIBLE or GONE view hides its whole subtree, so nothing under
        // it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first shown TextView under the view with exactly this text, or null. */
    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the CharSequence as it is, so styled text matches on its
        // characters. Children are searched depth-first in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
