package com.bralerix.plugin.kika;

import android.view.View;
import android.widget.TextView;

import com.bralerix.plugin.R;
import com.bralerix.plugin.StubServerProcess;
import com.bralerix.plugin.kika.request.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static com.bralerix.plugin.kika.KikaTestSupport.idleUntil;
import static com.bralerix.plugin.kika.KikaTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home page's error paths and the request callback's routing. */
@RunWith(RobolectricTestRunner.class)
public class MoreThemesErrorsTest {

    private static void idleUntilShown(final View view) throws Exception {
        idleUntil(new KikaTestSupport.Check() {
            @Override
            public boolean ok() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String errorText(NavigationActivity activity) throws Exception {
        idleUntilShown(activity.findViewById(R.id.ultimate_error));
        return ((TextView) activity.findViewById(R.id.ultimate_error_message)).getText().toString();
    }

    @Test
    public void noServerShowsTheConnectionErrorAndRetryFetchesAgain() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertEquals("No network connection", errorText(activity));

        Path data = Files.createTempDirectory("stub");
        Files.createDirectories(data.resolve("theme"));
        Files.write(data.resolve("theme/home_layout.json"), ("[{\"type\":3,\"title\":\"New\",\"items\":"
                + "[{\"name\":\"Solo\",\"pkgName\":\"com.t.solo\"}]}]").getBytes(StandardCharsets.UTF_8));
        try (StubServerProcess server = new StubServerProcess(data)) {
            activity.findViewById(R.id.ultimate_retry).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ultimate_progress).getVisibility());
            View list = activity.findViewById(R.id.ultimate_list);
            idleUntilShown(list);
            assertEquals(Arrays.asList("New", "Solo"), shownTexts(list));
        }
    }

    @Test
    public void anEmptyLayoutShowsTheEmptyText() throws Exception {
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
            assertEquals("Nothing to show", errorText(activity));
        }
    }

    @Test
    public void repliesAreRoutedByStatusAndFailuresToNetworkError() {
        final List<String> calls = new ArrayList<>();
        RequestManager.Callback<String> callback = new RequestManager.Callback<String>() {
            @Override
            public void success(Response<String> response, String data) {
                calls.add("success " + data);
            }

            @Override
            public void clientError(Response<String> response, RequestManager.Error error, String content) {
                calls.add("client " + error + " " + content);
            }

            @Override
            public void serverError(Response<String> response, String content) {
                calls.add("server " + content);
            }

            @Override
            public void networkError(IOException e) {
                calls.add("network " + e.getMessage());
            }
        };
        MediaType text = MediaType.parse("text/plain");
        callback.onResponse(null, Response.success(201, "made"));
        callback.onResponse(null, Response.<String>error(404, ResponseBody.create(text, "missing")));
        callback.onResponse(null, Response.<String>error(499, ResponseBody.create(text, "odd")));
        callback.onResponse(null, Response.<String>error(503, ResponseBody.create(text, "down")));
        callback.onFailure(null, new IOException("refused"));
        assertEquals(Arrays.asList("success made", "client NOT_FOUND missing", "client OTHER odd",
                "server down", "network refused"), calls);
    }
}
