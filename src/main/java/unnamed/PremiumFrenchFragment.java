/*
 * Lists the PREMIUMFR entries of an M3U playlist file in a grid and opens a tapped one in an
 * outside video app. onCreateView takes the file path from the "chaines" argument, and
 * loadPlaylist fills channels with every entry that has .png in its line and a valid logo URL. The
 * PREMIUMFR ones go into premiumChannels, the list behind the adapter. With none, a bare
 * BaseFragment replaces whatever fills frameLayoutAffichage and the activity's empty view is
 * shown. The search box refilters premiumChannels by name as the user types.
 */
package unnamed;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class PremiumFrenchFragment extends BaseFragment {

    ArrayList<String> nameList = new ArrayList<>();
    ArrayList<String> urlList = new ArrayList<>();
    /**
     * All kept entries, PREMIUMFR or NA; rebuilt on each onCreateView.
     */
    ArrayList<Channel> channels;
    /**
     * Source of the grid and of every search result; filtering never alters it.
     */
    ArrayList<Channel> premiumChannels = new ArrayList<Channel>();
    RelativeLayout emptyView;
    SearchView searchView;
    /**
     * Keeps its previous value, null at first, if the "chaines" argument is missing.
     */
    String playlistPath;
    ChannelAdapter adapter;
    MenuItem searchItem;

    /**
     * Reads the quoted value after tag; the +2 skips the '=' and the opening quote. A missing tag
     * or closing quote gives an empty value.
     */
    private String extractAttribute(String line, String tag) {
        int indexTag = line.indexOf(tag) + tag.length() + 2;
        int indexClosedTag = line.indexOf('\"', indexTag);
        // For an absent tag such as tvg-logo (8 characters), indexTag is -1 + 8 + 2 = 9, a
        // meaningless position, so this test returns "" before it is used.
        if (line.indexOf(tag) < 0 || indexClosedTag < 0) return "";
        return line.substring(indexTag, indexClosedTag).trim();
    }

    /**
     * Hands the stream URL to any app that plays video; a channel with no url line plays
     * nothing.
     */
    private void playChannel(Channel channel) {
        if (channel.getUrl() == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(channel.getUrl()), "video/*");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vodfragment_layout, container, false);

        // Without this, onCreateOptionsMenu is never called and no search box appears.
        this.setHasOptionsMenu(true);
        getActivity().setTitle("Premium French IPTV");

        channels = new ArrayList<>();
        // premiumChannels outlives the view, so it is cleared first; a recreated view would
        // otherwise list each entry twice.
        premiumChannels.clear();
        playlistPath = getArguments().getString("chaines", playlistPath);
        loadPlaylist(playlistPath);

        for (Channel chaine : channels) {
            // getCategory is never null, because loadPlaylist gives every entry PREMIUMFR or NA.
            if(chaine.getCategory().equals(ChannelCategory.PREMIUMFR))
                premiumChannels.add(chaine);
        }

        if(premiumChannels.isEmpty()){
            BaseFragment fragment = new BaseFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutAffichage, fragment).commit();
            emptyView = getActivity().findViewById(R.id.emptyView);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView = getActivity().findViewById(R.id.emptyView);
            // INVISIBLE hides the empty view but keeps its space in the layout.
            emptyView.setVisibility(View.INVISIBLE);

            GridView channelsList = view.findViewById(R.id.channelsList);
            adapter = new ChannelAdapter(getActivity(), premiumChannels);
            channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // i counts in the adapter's current list, which may be a search result.
                    final Channel channel = (Channel) adapterView.getItemAtPosition(i);
                    playChannel(channel);
                }
            });
            channelsList.setAdapter(adapter);

        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_items, menu);
        super.onCreateOptionsMenu(menu, inflater);

        searchItem = menu.findItem(R.id.searchBouton);
        // The search field starts closed each time the menu is built.
        searchItem.collapseActionView();
        searchView = (SearchView) searchItem.getActionView();

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.textColorWhite));
        searchEditText.setHintTextColor(getResources().getColor(R.color.textColorWhite));

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Adds a search action key to the existing options, plus no full-screen editor in
        // landscape.
        searchView.setImeOptions(searchView.getImeOptions()
                | EditorInfo.IME_ACTION_SEARCH
                | EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // false leaves submission to the SearchView's default handling; the grid already
                // follows the typed text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                    // Case is ignored by lower-casing both sides; an empty query matches every
                    // name and shows the full list again.
                    String userInput = newText.toLowerCase();
                    ArrayList<Channel> newList = new ArrayList<>();

                    for(Channel channel : premiumChannels){
                        if((channel.getName().toLowerCase()).contains(userInput))
                            newList.add(channel);
                    }

                    adapter.setChannels(newList);

                return true;
            }
        });
    }

    /**
     * Appends to channels, created by onCreateView just before; an entry is an #EXTINF line
     * followed by its URL lines.
     */
    public void loadPlaylist(String m3uPath) {

        File file = new File(m3uPath);

        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;

                int currentPosition = -1;

                while ((line = reader.readLine()) != null) {

                    // A URL line belongs only to the #EXTINF entry just before it.
                    if (line.startsWith("#EXTINF")) currentPosition = -1;
                    // Other durations, e.g. #EXTINF:0, are skipped with their URL line, since
                    // currentPosition was just reset.
                    if (line.startsWith("#EXTINF:-1")) {

                        // Entry lines need .png somewhere in them to be parsed.
                        if (line.contains(".png")) {

                            //get name
                            String name = extractAttribute(line, "tvg-name");

                            //get logo
                            String logo = extractAttribute(line, "tvg-logo");

                            //get group
                            String group = extractAttribute(line, "group-title");

                            //get category
                            ChannelCategory category = group.contains(ChannelCategory.PREMIUMFR.toString()) ? ChannelCategory.PREMIUMFR : ChannelCategory.NA;

                            // The category is PREMIUMFR when group contains PREMIUMFR's toString
                            // text, otherwise NA. Entries without a valid logo URL are dropped and
                            // currentPosition stays -1, so their URL lines are ignored.
                            if (!logo.isEmpty() && URLUtil.isValidUrl(logo)) {
                                Channel channel = new Channel(name, logo, group, category);
                                channels.add(channel);
                                // URL lines read from here on attach to this channel.
                                currentPosition = channels.size() - 1;
                            }
                        }
                    } else if (currentPosition > -1 && !line.isEmpty()) {
                        // Each valid URL overwrites the previous one, so the last before the next
                        // #EXTINF is kept; other lines are ignored.
                        if (URLUtil.isValidUrl(line))
                            channels.get(currentPosition).setUrl(line);
                    }

                }
            } catch (Exception e) {
                // Any exception stops parsing; entries read before it stay in channels.
                Log.e("SAFIR_IPTV", "ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        } else Log.w("SAFIR_IPTV", "List file couldn't be found.");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
