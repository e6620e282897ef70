/*
 * Checks the home screen's two failure states under Robolectric. With no StubServerProcess
 * running, the error panel must show the connection message, and a retry click after a server
 * starts must show the progress view and then the fetched list. With a server over an empty
 * directory, the empty text must show instead.
 */
package com.bralerix.plugin.kika;

import android.view.View;
import android.widget.TextView;

import com.bralerix.plugin.R;
import com.bralerix.plugin.StubServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static com.bralerix.plugin.kika.KikaTestSupport.idleUntil;
import static com.bralerix.plugin.kika.KikaTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;

/** The home page's error paths. */
@RunWith(RobolectricTestRunner.class)
public class MoreThemesErrorsTest {

    /**
     * Polls through idleUntil, so it fails with "timed out" if the view is still not visible after
     * the 200 tries of about 50 ms each.
     */
    private static void idleUntilShown(final View view) throws Exception {
        idleUntil(new KikaTestSupport.Check() {
            @Override
            public boolean ok() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String errorText(NavigationActivity activity) throws Exception {
        // Waiting for the panel first matters because the failed fetch is only delivered to the
        // main looper later, and until then the message view may still hold its initial text.
        idleUntilShown(activity.findViewById(R.id.ultimate_error));
        return ((TextView) activity.findViewById(R.id.ultimate_error_message)).getText().toString();
    }

    @Test
    public void noServerShowsTheConnectionErrorAndRetryFetchesAgain() throws Exception {
        // No server exists yet at this point, so the first fetch that setup starts fails.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertEquals("No network connection", errorText(activity));

        Path data = Files.createTempDirectory("stub");
        Files.createDirectories(data.resolve("theme"));
        // One type-3 section titled "New" with a single item, so the list is expected to show
        // exactly those two texts, the title before the name.
        Files.write(data.resolve("theme/home_layout.json"), ("[{\"type\":3,\"title\":\"New\",\"items\":"
                + "[{\"name\":\"Solo\",\"pkgName\":\"com.t.solo\"}]}]").getBytes(StandardCharsets.UTF_8));
        try (StubServerProcess server = new StubServerProcess(data)) {
            activity.findViewById(R.id.ultimate_retry).performClick();
            // This is checked straight after the click, before any idling, so the click itself
            // must switch the progress view on.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ultimate_progress).getVisibility());
            View list = activity.findViewById(R.id.ultimate_list);
            idleUntilShown(list);
            assertEquals(Arrays.asList("New", "Solo"), shownTexts(list));
        }
    }

    @Test
    public void anEmptyLayoutShowsTheEmptyText() throws Exception {
        // The temp directory has no theme/home_layout.json, and the test expects that to give the
        // empty text rather than the connection error.
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
            assertEquals("Nothing to show", errorText(activity));
        }
    }
}
