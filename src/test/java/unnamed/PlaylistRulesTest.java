package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.ScreensTest.SCREENS;
import static unnamed.ScreensTest.entry;
import static unnamed.ScreensTest.logo;
import static unnamed.ScreensTest.playlist;
import static unnamed.StartApp.choose;
import static unnamed.StartApp.names;
import static unnamed.StartApp.open;
import static unnamed.StartApp.tap;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the eleven screens' playlist parsers, seen through MainActivity as a user sees them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    @BeforeClass
    public static void serveLogos() throws Exception {
        ScreensTest.serveLogos();
    }

    @AfterClass
    public static void stopLogos() {
        ScreensTest.stopLogos();
    }

    /**
     * After an entry whose last attribute lacks its closing quote, per category: an entry, one with no
     * stream line, one with the other screens' logo key (.png for VOD, .jpg for the rest),
     * one whose logo is not a valid URL, and the same channel twice; each with a stream of its own.
     */
    @Test
    public void eachScreenKeepsItsKeyedValidEntriesWithTheirOwnStreams() throws Exception {
        List<String> entries = new ArrayList<>();
        // No screen may list "Cut", even though its group text starts with SPANISH: each screen's
        // assertions below expect only its own four names.
        entries.add("#EXTINF:-1 tvg-name=\"Cut\" tvg-logo=\"" + logo("cut.png") + "\" group-title=\"SPANISH,Cut\nhttp://streams.test/cut\n");
        for (int i = 0; i < SCREENS.length; i++) {
            // VOD keys its logos on .jpg and every other screen on .png (SCREENS[i][3]). The other
            // key is the one that must be turned away.
            String group = SCREENS[i][2], key = SCREENS[i][3], otherKey = key.equals(".png") ? ".jpg" : ".png";
            String streams = "http://streams.test/" + i + "/";
            entries.add(entry("A", logo(i + "-a" + key), group, streams + "a"));
            entries.add(entry("No stream", logo(i + "-n" + key), group, ""));
            entries.add(entry("Other key", logo(i + "-x" + otherKey), group, streams + "other-key"));
            // "logo.png" has no scheme or host, so it is not a valid URL.
            entries.add(entry("Bad logo", "logo" + key, group, streams + "bad-logo"));
            entries.add(entry("B", logo(i + "-b" + key), group, streams + "b1"));
            // Same name, group with " HD" added: both are kept, in file order, each playing its
            // own stream.
            entries.add(entry("B", logo(i + "-b" + key), group + " HD", streams + "b2"));
        }
        MainActivity activity = open(playlist(entries.toArray(new String[0])));
        for (int i = 0; i < SCREENS.length; i++) {
            choose(activity, SCREENS[i][0]);
            // "Other key" and "Bad logo" are dropped. "No stream" stays in the grid but plays
            // nothing when tapped.
            assertEquals(SCREENS[i][0], List.of("A", "No stream", "B", "B"), names(activity));
            String streams = "http://streams.test/" + i + "/";
            assertEquals(streams + "a", tap(activity, 0).getDataString());
            assertNull(tap(activity, 1));
            assertEquals(streams + "b1", tap(activity, 2).getDataString());
            assertEquals(streams + "b2", tap(activity, 3).getDataString());
        }
    }

    /** A group title with two labels belongs to the one that comes first in the screens' chain. */
    @Test
    public void aGroupWithTwoLabelsGoesToTheEarlierOne() throws Exception {
        // The order in which the screens check their labels. Premium French and Adults take no
        // part.
        String[] chain = {"FRENCH", "ARABIC", "ENGLISH", "CHAINES SPORTS", "PREMIUMITALIE", "PREMIUMDEUTCH",
                "AFRICA", "SPANISH", "Films VF"};
        String[] screens = {"Backup French", "Arabic", "English", "Sports", "Italian", "Deutch", "African", "Spanish"};
        String[] entries = new String[screens.length];
        for (int i = 0; i < screens.length; i++)
            entries[i] = entry(screens[i] + " pair", logo(i + ".png"), chain[i + 1] + " " + chain[i], "http://streams.test/" + i);
        MainActivity activity = open(playlist(entries));
        for (String screen : screens) {
            choose(activity, screen);
            assertEquals(List.of(screen + " pair"), names(activity));
        }
    }
}
