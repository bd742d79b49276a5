/*
 * Hosts the playlist screens in one container. Each menu choice builds a fresh fragment and passes
 * it the path of the file the activity was opened with, under the "chaines" key. The fragment is
 * then swapped into the frame. On a first start the premium French screen is shown.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Holds the screens: the options menu picks one, which reads the playlist file that opened the
 * activity (none gives an empty path, which no screen finds).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is skipped on recreation, where the fragment manager has already restored the
        // screen that was shown.
        if (savedInstanceState == null)
            showScreen(new PremiumFrenchFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screens, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true through showScreen. Any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.premium_french: return showScreen(new PremiumFrenchFragment());
            case R.id.backup_french: return showScreen(new BackupFrenchChannelsFragment());
            case R.id.arabic: return showScreen(new ArabicChannelsFragment());
            case R.id.english: return showScreen(new EnglishFragment());
            case R.id.sports: return showScreen(new SportsChannelsFragment());
            case R.id.italian: return showScreen(new ItalianChannelsFragment());
            case R.id.deutch: return showScreen(new DeutchFragment());
            case R.id.african: return showScreen(new AfricanChannelsFragment());
            case R.id.spanish: return showScreen(new SpanishChannelsFragment());
            case R.id.adults: return showScreen(new AdultsChannelsFragment());
            case R.id.french_vod: return showScreen(new FrenchVodFragment());
            default: return super.onOptionsItemSelected(item);
        }
    }

    private boolean showScreen(Fragment fragment) {
        Uri playlist = getIntent().getData();
        Bundle arguments = new Bundle();
        arguments.putString("chaines", playlist != null ? playlist.getPath() : "");
        fragment.setArguments(arguments);
        // An open search box would hand its text on to the next screen's.
        getSupportActionBar().collapseActionView();
        // replace removes whatever screen the frame held, so one screen shows at a time. commit is
        // not immediate: the swap runs later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutAffichage, fragment).commit();
        return true;
    }
}
