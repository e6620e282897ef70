package com.bralerix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.plugin.managers.DataCenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): StubServer on stubs/data, then the app as Android starts it, the
 * Application and the launcher activity, hosted by Robolectric. Prints the home screen's texts and
 * saves its picture to target/screen.png. Not a test; surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

    private static StubServerProcess server;

    /** Before the Application starts, so its first requests reach the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The server may write into its data dir (StubServerProcess reads posted bodies back from
        // data/received), so it runs on a temp copy and stubs/data stays as checked in.
        Path copy = Files.createTempDirectory("stubs-data");
        // Files.walk lists a directory before its contents, so each directory exists before its
        // files are copied into it.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The path below stubs/data, resolved under the copy so the layout stays the same.
                Path to = copy.resolve(Paths.get("stubs/data").relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = new StubServerProcess(copy);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(intent);
        // Each activity the screen opens is started in turn, until one stays.
        while ((intent = waitForStart()) != null) {
            screen = launch(intent);
        }
        // Up to 100 rounds of 100 ms looper time. It stops early once the recommend list is in. If
        // the list never arrives, it goes on without failing.
        for (int i = 0; i < 100 && DataCenter.getInstance().getRecommendData() == null; i++) {
            idle(100);
        }
        // Then the theme images arrive, and the keyboard preview shows at the latest after 5 s.
        for (int i = 0; i < 30; i++) {
            idle(100);
        }
        // 6 s of looper time, past the 5 s the preview can take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(root);
        // Sized from the decor view as setup() laid it out, at the w360dp-h720dp qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A first frame starts the image fade-ins, which the next frame shows finished.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        // Relative to the working directory. target/ must already exist, or opening the stream
        // fails.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png);
    }

    private static Activity launch(Intent intent) throws Exception {
        // The intent must name a component, and its class must be an Activity in this JVM, or this
        // throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity started within the next 5 s, or null. */
    private static Intent waitForStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 50 rounds of 100 ms looper time make the 5 s.
        for (int i = 0; i < 50; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Starts outside the app, such as a store link, are taken off the queue and skipped.
            if (next != null && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName())) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        // Real time lets network threads and the server answer, while the looper clock moves the
        // full span. So 100 rounds take about 5 s of wall clock for 10 s of looper time.
        Thread.sleep(millis / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
