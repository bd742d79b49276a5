/*
 * Drives MainActivity end to end under Robolectric, checking titles, grid names, search, played
 * intents, the empty view and the contact email. A local HTTP server answers every logo URL with a
 * small generated image. Playlists are written as temporary files of EXTINF entries, and each test
 * opens the activity on one and picks screens through the menu. The server is started once per
 * class and records each requested path in a shared set, which the logo test reads.
 * PlaylistRulesTest reuses SCREENS, these helpers and the server hooks, so they stay static and
 * package-visible.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.StartApp.choose;
import static unnamed.StartApp.emptyShown;
import static unnamed.StartApp.grid;
import static unnamed.StartApp.idle;
import static unnamed.StartApp.item;
import static unnamed.StartApp.names;
import static unnamed.StartApp.open;
import static unnamed.StartApp.search;
import static unnamed.StartApp.tap;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs, each through MainActivity opened on a playlist file, with screens picked from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Each screen: its menu title, its own title, the group title of its category, its logo key. */
    static final String[][] SCREENS = {
            {"Premium French", "Premium French IPTV", "PREMIUM FRANCE", ".png"},
            {"Backup French", "Backup French IPTV", "FRENCH", ".png"},
            {"Arabic", "Arabic IPTV", "ARABIC", ".png"},
            {"English", "English IPTV", "ENGLISH", ".png"},
            {"Sports", "Sports IPTV", "CHAINES SPORTS", ".png"},
            {"Italian", "Italian IPTV", "PREMIUMITALIE", ".png"},
            {"Deutch", "Deutch IPTV", "PREMIUMDEUTCH", ".png"},
            {"African", "African IPTV", "AFRICA", ".png"},
            {"Spanish", "Spanish IPTV", "SPANISH", ".png"},
            {"Adults", "Adults IPTV", "PREMIUMVIDE", ".png"},
            {"French VOD", "French VOD", "Films VF", ".jpg"},
    };
    /**
     * Width and height in pixels of every served image. The logo test compares loaded bitmaps
     * against it to confirm they came from this server.
     */
    static final int LOGO_SIZE = 6;

    /**
     * Shared by all tests here and by PlaylistRulesTest, which calls serveLogos and stopLogos
     * itself.
     */
    static HttpServer logoServer;
    /**
     * A concurrent set, because the server records paths on its own thread while tests read them
     * on the test thread.
     */
    static final Set<String> requestedLogos = ConcurrentHashMap.newKeySet();

    @BeforeClass
    public static void serveLogos() throws IOException {
        // Port 0 lets the system pick a free port, which logo() reads back. The loopback address
        // keeps the server local, and a backlog of 0 takes the system default.
        logoServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        logoServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requestedLogos.add(path);
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            // The encoding follows the path: a name ending in .jpg gets JPEG, anything else PNG.
            // So the French VOD key .jpg really receives a JPEG.
            ImageIO.write(new BufferedImage(LOGO_SIZE, LOGO_SIZE, BufferedImage.TYPE_INT_RGB),
                    path.endsWith(".jpg") ? "jpg" : "png", image);
            // The image is encoded in memory first so its exact length can be sent before the
            // body.
            exchange.sendResponseHeaders(200, image.size());
            try (OutputStream body = exchange.getResponseBody()) {
                image.writeTo(body);
            }
        });
        logoServer.start();
    }

    @AfterClass
    public static void stopLogos() {
        // A delay of zero stops the server at once, without waiting for exchanges in progress.
        logoServer.stop(0);
    }

    static String logo(String name) {
        return "http://127.0.0.1:" + logoServer.getAddress().getPort() + "/" + name;
    }

    static String entry(String name, String logo, String group, String url) {
        return "#EXTINF:-1 tvg-id=\"\" tvg-name=\"" + name + "\" tvg-logo=\"" + logo + "\" group-title=\""
                + group + "\"," + name + "\n" + url + "\n";
    }

    static File playlist(String... entries) throws IOException {
        File file = File.createTempFile("playlist", ".m3u");
        file.deleteOnExit();
        // Entries are joined with no separator because each already ends in a newline.
        Files.writeString(file.toPath(), "#EXTM3U\n" + String.join("", entries));
        return file;
    }

    /** Two entries per screen, "<menu title> One" and "<menu title> Two", streamed from streams.test. */
    static MainActivity openOnEveryCategory() throws IOException {
        String[] entries = new String[SCREENS.length * 2];
        for (int i = 0; i < SCREENS.length; i++) {
            String[] screen = SCREENS[i];
            entries[2 * i] = entry(screen[0] + " One", logo(i + "-one" + screen[3]), screen[2], "http://streams.test/" + i + "/one");
            entries[2 * i + 1] = entry(screen[0] + " Two", logo(i + "-two" + screen[3]), screen[2], "http://streams.test/" + i + "/two");
        }
        return open(playlist(entries));
    }

    /** Waits for Picasso, which posts its results after a delay from its own thread. */
    static Drawable loadedLogo(ImageView view) throws InterruptedException {
        // Waits at most ten seconds and returns null if no drawable arrived by then. Idling the
        // looper only runs work already posted, so the sleep gives background loading time to post
        // more.
        long end = System.currentTimeMillis() + 10_000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return view.getDrawable();
    }

    @Test
    public void everyScreenShowsItsOwnCategoryWithLogos() throws Exception {
        MainActivity activity = openOnEveryCategory();
        for (int i = 0; i < SCREENS.length; i++) {
            String[] screen = SCREENS[i];
            choose(activity, screen[0]);
            assertEquals(screen[1], activity.getTitle().toString());
            assertFalse(emptyShown(activity));
            assertEquals(Arrays.asList(screen[0] + " One", screen[0] + " Two"), names(activity));
            // The host may take the screen's view down and build it again on the same fragment.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutAffichage);
            activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
            // Runs whatever the rebuilt view posted before its cells are read.
            idle();
            assertEquals(Arrays.asList(screen[0] + " One", screen[0] + " Two"), names(activity));
            // Only two cells are checked because each screen holds exactly two entries.
            for (int cell = 0; cell < 2; cell++) {
                Drawable logo = loadedLogo((ImageView) grid(activity).getChildAt(cell).findViewById(R.id.channelLogo));
                assertTrue(screen[0], logo instanceof BitmapDrawable);
                assertEquals(LOGO_SIZE, ((BitmapDrawable) logo).getBitmap().getWidth());
            }
            // requestedLogos only grows during the test, so this confirms both paths were fetched
            // at some point, not just for this screen.
            assertTrue(requestedLogos.containsAll(Arrays.asList("/" + i + "-one" + screen[3], "/" + i + "-two" + screen[3])));
        }
    }

    @Test
    public void searchNarrowsTheGridByNameWhateverItsCase() throws Exception {
        MainActivity activity = openOnEveryCategory();
        for (String[] screen : SCREENS) {
            choose(activity, screen[0]);
            // "tWO" matches "Two" only if matching ignores case. An empty query then restores both
            // entries.
            search(activity, "tWO");
            assertEquals(screen[0], List.of(screen[0] + " Two"), names(activity));
            search(activity, "");
            assertEquals(List.of(screen[0] + " One", screen[0] + " Two"), names(activity));
        }
    }

    @Test
    public void tappingAnEntryPlaysItsStream() throws Exception {
        MainActivity activity = openOnEveryCategory();
        for (int i = 0; i < SCREENS.length; i++) {
            choose(activity, SCREENS[i][0]);
            Intent played = tap(activity, 0);
            assertEquals(Intent.ACTION_VIEW, played.getAction());
            assertEquals("http://streams.test/" + i + "/one", played.getDataString());
            assertEquals("video/*", played.getType());
            // After filtering, position 0 is the "Two" entry. The tap must therefore map positions
            // in the filtered list, not the full one, to their streams.
            search(activity, "two");
            assertEquals("http://streams.test/" + i + "/two", tap(activity, 0).getDataString());
        }
    }

    @Test
    public void aScreenWithNothingToShowLeavesTheEmptyView() throws Exception {
        // The only entry is ARABIC, so every other screen must fall back to a plain BaseFragment
        // with the empty view visible.
        MainActivity activity = open(playlist(entry("Only", logo("only.png"), "ARABIC", "http://streams.test/only")));
        for (String[] screen : SCREENS) {
            if (screen[0].equals("Arabic")) continue;
            choose(activity, screen[0]);
            assertTrue(screen[0], emptyShown(activity));
            // An exact class comparison, so a subclass of BaseFragment would fail here.
            assertEquals(BaseFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutAffichage).getClass());
        }
        choose(activity, "Arabic");
        assertFalse(emptyShown(activity));
        assertEquals(List.of("Only"), names(activity));

        // For a file that does not exist, the activity still opens its default screen. That screen
        // shows the empty view and has no grid.
        MainActivity noFile = open(new File(activity.getCacheDir(), "missing.m3u"));
        assertEquals("Premium French IPTV", noFile.getTitle().toString());
        assertTrue(emptyShown(noFile));
        assertNull(grid(noFile));
    }

    @Test
    public void contactFromTheItalianScreenWritesAnEmail() throws Exception {
        MainActivity activity = openOnEveryCategory();
        choose(activity, "Spanish");
        // Contact is an entry of the Italian screen's own menu, so it is absent while Spanish is
        // shown.
        assertNull(item(activity, "Contact"));
        choose(activity, "Italian");
        choose(activity, "Contact");
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"contact@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Premium IPTV", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, Robolectric starts nothing that has no matching handler,
        // which simulates a device with no email client. The app must then show the toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        choose(activity, "Contact");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("You have no email client installed! Email me at contact@mail.example",
                ShadowToast.getTextOfLatestToast());
    }
}
