/*
 * Lists the playlist entries whose group title maps to ARABIC in a grid that can be filtered by
 * name, and opens a tapped entry's stream in an external player. When the view is created, the
 * path from the arguments goes to loadPlaylist, which fills channels. The ARABIC entries are then
 * copied into categoryChannels, the list that both the adapter and the search listener read. If
 * none match, a bare BaseFragment takes over the container and the activity's empty view is shown.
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

public class ArabicChannelsFragment extends BaseFragment {

    ChannelAdapter gridAdapter;

    ArrayList<String> nameBuffer = new ArrayList<>();
    ArrayList<String> urlBuffer = new ArrayList<>();
    /**
     * channels is rebuilt from the file on every onCreateView. categoryChannels keeps only the
     * ARABIC entries and is cleared before refilling, so entries are not duplicated when the view
     * is recreated.
     */
    ArrayList<Channel> channels, categoryChannels = new ArrayList<>();
    String playlistPath;

    SearchView searchView;
    MenuItem searchMenuItem;
    /**
     * Found through the activity, not rootView, so it stays under the activity's control after
     * this fragment is replaced.
     */
    RelativeLayout placeholderLayout;


    private void playChannel(Channel channel) {
        if (channel.getUrl() == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(channel.getUrl()), "video/*");
        startActivity(intent);
    }

    // Returns the quoted value that follows attribute=" in the line
    private String extractAttribute(String line, String attribute) {
        // The start skips the attribute name plus the two characters =" and ends at the next
        // quote. For tvg-logo="x.png" it returns x.png. A missing attribute or closing quote gives
        // an empty value.
        if (line.indexOf(attribute) < 0 || line.indexOf('\"', line.indexOf(attribute)+attribute.length()+2) < 0) return "";
        return line.substring(line.indexOf(attribute)+attribute.length()+2, line.indexOf('\"', line.indexOf(attribute)+attribute.length()+2)).trim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simple_grid, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle("Arabic IPTV");
        channels = new ArrayList<>();
        categoryChannels.clear();
        // When the chaines key is absent, the previously stored path is reused.
        playlistPath = getArguments().getString("chaines", playlistPath);
        // The file is parsed on the calling thread, every time the view is built.
        loadPlaylist(playlistPath);
        for (Channel channel: channels) {
            // A group like ARABIC FRENCH is classified as FRENCH, because FRENCH is tested before
            // ARABIC in loadPlaylist, so it does not appear in this grid.
            if (channel.getCategory().equals(ChannelCategory.ARABIC)) {
                categoryChannels.add(channel);
            }
        }
        if(categoryChannels.isEmpty()) {
            // The empty case replaces this fragment with a bare BaseFragment, reveals the shared
            // empty view and never creates gridAdapter.
            BaseFragment baseFragment = new BaseFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutAffichage, baseFragment).commit();
            placeholderLayout = getActivity().findViewById(R.id.emptyView);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            placeholderLayout = getActivity().findViewById(R.id.emptyView);
            placeholderLayout.setVisibility(View.INVISIBLE);
            GridView gridView = rootView.findViewById(R.id.tile_view);
            // Backed at first by categoryChannels directly; each search later swaps in a filtered
            // copy.
            gridAdapter = new ChannelAdapter(getActivity(), categoryChannels);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Expects the adapter's items to be Channel objects.
                    Channel channel = (Channel) parent.getItemAtPosition(position);
                    playChannel(channel);
                }
            });
            gridView.setAdapter(gridAdapter);
        }

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.searchmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.collapseActionView();
        searchView = (SearchView)searchMenuItem.getActionView();
        EditText searchEditText = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.md_grey_800));
        searchEditText.setHintTextColor(getResources().getColor(R.color.md_grey_800));
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Adds the search action key and keeps the input from opening the full-screen extract
        // editor, for example in landscape.
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // False lets the SearchView run its default submit, which relies on the searchable
                // info configured above. The list is already filtered as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Both sides are lowercased before the substring test, so typing ar matches a name
                // such as Arabia. Clearing the text matches every entry and brings back the whole
                // list.
                String searchedItem = newText.toLowerCase();
                ArrayList<Channel> queryChannels = new ArrayList<>();
                for (Channel ch: categoryChannels) {
                    if(ch.getName().toLowerCase().contains(searchedItem)) {
                        queryChannels.add(ch);
                    }
                }
                // The adapter only exists when the category has channels
                if (gridAdapter != null) {
                    gridAdapter.setChannels(queryChannels);
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Parses an M3U-style playlist into Channel objects appended to channels. If the file does not
     * exist, a warning is logged and nothing is added.
     */
    public void loadPlaylist(String list_path) {
        File file = new File(list_path);
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // Index of the last accepted entry, which later URL lines attach to; -1 means
                // those lines are dropped.
                int lastIndex = -1;
                // Each #EXTINF entry is followed by the stream URL of that channel
                for (String line; (line = reader.readLine()) != null; ) {
                    // Only entries with duration -1 that mention .png are read; other #EXTINF
                    // lines are skipped with their URL lines.
                    if (line.startsWith("#EXTINF")) lastIndex = -1;
                    if (line.startsWith("#EXTINF:-1")) {
                        if (line.contains(".png")) {
                            String name = extractAttribute(line, "tvg-name");
                            String logo = extractAttribute(line, "tvg-logo");
                            String group = extractAttribute(line, "group-title");
                            // Tests run top to bottom and stop at the first label contained in the
                            // group title, case-sensitively. Groups naming only PREMIUM FRANCE,
                            // SPANISH or PREMIUMVIDE fall through to NA, because those labels are
                            // never tested.
                            ChannelCategory channelCategory =
                                    group.contains(ChannelCategory.FRENCH.toString())? ChannelCategory.FRENCH :
                                            group.contains(ChannelCategory.ARABIC.toString())? ChannelCategory.ARABIC :
                                                    group.contains(ChannelCategory.ENGLISH.toString())? ChannelCategory.ENGLISH :
                                                            group.contains(ChannelCategory.SPORTS.toString())? ChannelCategory.SPORTS :
                                                                    group.contains(ChannelCategory.ITALIA.toString())? ChannelCategory.ITALIA :
                                                                            group.contains(ChannelCategory.DEUTCH.toString())? ChannelCategory.DEUTCH :
                                                                                    group.contains(ChannelCategory.AFRICA.toString())? ChannelCategory.AFRICA :
                                                                                            group.contains(ChannelCategory.VOD.toString())? ChannelCategory.VOD : ChannelCategory.NA;
                            // Entries without a well-formed logo URL are discarded. lastIndex then
                            // remains -1, so their stream line is dropped too.
                            if (!logo.isEmpty()) {
                                if(URLUtil.isValidUrl(logo)) {
                                    Channel channel = new Channel(name, logo, group, channelCategory);
                                    channels.add(channel);
                                    lastIndex = channels.size() - 1;
                                }
                            }
                        }
                    } else {
                        if(lastIndex > -1) {
                            // Several valid URLs after one entry overwrite each other, leaving the
                            // last. Empty lines and text that is not a URL are ignored.
                            if (!line.isEmpty() && URLUtil.isValidUrl(line)) {
                                Channel ch = channels.get(lastIndex);
                                ch.setUrl(line);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Whatever was parsed before the exception stays in channels; the reader is still
                // closed.
                Log.e("SAFIR_IPTV", "ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        } else {
            Log.w("SAFIR_IPTV", "List file couldn't be found.");
        }
    }


    /**
     * Nothing beyond the superclass call; all setup is in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
