package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as the README's start command: opens MainActivity on the
 * playlist file given as -Dplaylist (as a file manager would), picks the screen whose menu title is
 * -Dscreen (every screen when none is given) as a user would, types -Dsearch into its search box
 * and taps cell -Dtap when they are given, and prints what the screen shows. Its name keeps it out
 * of the plain test command; the tests drive the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static MainActivity open(File playlist) {
        // The intent a file manager would send. MainActivity reads only the path of its data.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(playlist), "audio/x-mpegurl");
        // setup() takes the activity through create, start, resume and visible, so the action bar
        // menu exists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // The first screen's commit is posted to the main looper. Idling puts it in place before
        // returning.
        idle();
        return activity;
    }

    static void idle() {
        // Runs everything due now without moving the clock forward, so delayed posts still wait
        // (see loadedLogo).
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action bar's menu: the activity's screens and the shown screen's own entries. */
    static Menu menu(MainActivity activity) {
        // The AppCompat action bar is a Toolbar with this id. Its menu holds the activity's items
        // and the shown screen's items.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static MenuItem item(MainActivity activity, String title) {
        Menu menu = menu(activity);
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        return null;
    }

    static void choose(MainActivity activity, String title) {
        // Fails with a NullPointerException when no item has the title. run checks with item()
        // first.
        menu(activity).performIdentifierAction(item(activity, title).getItemId(), 0);
        idle();
    }

    static void search(MainActivity activity, String text) {
        MenuItem searchItem = item(activity, activity.getString(R.string.search));
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery(text, false);
        idle();
    }

    static GridView grid(MainActivity activity) {
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutAffichage).getView();
        // null when the shown screen is the blank BaseFragment.
        return screen instanceof GridView ? (GridView) screen : null;
    }

    static boolean emptyShown(MainActivity activity) {
        return activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
    }

    /** The names in the grid's cells, in order. */
    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        GridView grid = grid(activity);
        // Reads only the laid-out children, not every adapter item.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.channelName)).getText().toString());
        return names;
    }

    /** Taps a cell and returns the intent that the tap started. */
    static Intent tap(MainActivity activity, int position) {
        GridView grid = grid(activity);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
        // null when the tap started nothing, as with an entry that has no stream.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void print(MainActivity activity) {
        System.out.println(activity.getTitle() + ": "
                + (emptyShown(activity) ? "empty view shown" : String.join(", ", names(activity))));
    }

    @Test
    public void run() {
        MainActivity activity = open(new File(System.getProperty("playlist", "")));
        String screen = System.getProperty("screen");
        List<String> screens = new ArrayList<>();
        if (screen != null) screens.add(screen);
        else for (int i = 0; i < menu(activity).size(); i++) screens.add(menu(activity).getItem(i).getTitle().toString());
        for (String title : screens) {
            // Skips the search item, which is not a screen, and any title missing from the current
            // menu.
            if (item(activity, title) == null || title.equals(activity.getString(R.string.search))) continue;
            choose(activity, title);
            print(activity);
            if (System.getProperty("search") != null) {
                search(activity, System.getProperty("search"));
                print(activity);
            }
            // No tap on the empty view, which has no grid to tap.
            if (System.getProperty("tap") != null && !emptyShown(activity)) {
                Intent played = tap(activity, Integer.parseInt(System.getProperty("tap")));
                System.out.println(played == null ? "plays nothing: the entry has no stream"
                        : "plays " + played.getData() + " as " + played.getType());
            }
        }
    }
}
