/*
 * Shows the PREMIUMVIDE entries of a local M3U playlist in a searchable grid and hands a tapped
 * entry's stream URL to an external video player. onCreateView reads the file path from the
 * fragment arguments and has loadPlaylist, helped by extractAttribute, parse every entry into
 * channels. It then copies only the matching entries into categoryChannels, the list the adapter
 * is built on. When nothing matches, the frameLayoutAffichage container gets a blank BaseFragment
 * and the activity's empty view is shown instead of the grid. The search box set up in
 * onCreateOptionsMenu refilters categoryChannels on every keystroke and pushes the result to the
 * adapter.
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

public class AdultsChannelsFragment extends BaseFragment {
    SearchView searchView;
    ChannelAdapter adapter;
    /**
     * Every entry parsed from the playlist, whatever its category; rebuilt empty on each
     * onCreateView before loadPlaylist fills it.
     */
    ArrayList<Channel> channels;
    ArrayList<String> nameList = new ArrayList<>();
    ArrayList<String> urlList = new ArrayList<>();
    /**
     * The entries shown in the grid and the list the adapter is built on; every search starts
     * again from this full list, so deleting characters widens the results again.
     */
    ArrayList<Channel> categoryChannels = new ArrayList<>();
    MenuItem searchMenuItem;
    RelativeLayout emptyView;
    /**
     * Path of the playlist file; because it is also the default passed to getString, a previous
     * value survives when the arguments lack the "chaines" key.
     */
    String playlistPath;
    // Returns the quoted value that follows attr=" in an #EXTINF line
    private String extractAttribute(String line, String attr) {
        // The +2 skips the '=' and the opening quote. For group-title="X" the value starts at the
        // match plus 13. A missing attribute or closing quote gives an empty value.
        int fromIndex = line.indexOf(attr) + attr.length() + 2;
        // Only the first occurrence of attr on the line is used, and the result is trimmed, so
        // tvg-name=" News " yields "News".
        if (line.indexOf(attr) < 0 || line.indexOf('"', fromIndex) < 0) return "";
        return (line.substring(fromIndex , line.indexOf('"', fromIndex)).trim());
    }
    /**
     * An entry with no valid URL line after its header keeps a null URL, so a tap on it does
     * nothing.
     */
    private void playChannel(Channel channel) {
        if (channel.getUrl() == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(channel.getUrl()), "video/*");
        startActivity(intent);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channels, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle("Adults IPTV");
        channels = new ArrayList<>();
        // Rebuilding channels and clearing categoryChannels here keeps a second onCreateView from
        // listing every entry twice.
        categoryChannels.clear();
        playlistPath =getArguments().getString("chaines", playlistPath);
        loadPlaylist(playlistPath);
        // Only entries that loadPlaylist mapped to PREMIUMVIDE are kept; everything parsed as NA
        // is dropped here.
        for(Channel channel:channels){
            if (channel.getCategory().equals(ChannelCategory.PREMIUMVIDE)){
                categoryChannels.add(channel);
            }
        }
        // With no matching entries no adapter is created; the container is handed to a blank
        // BaseFragment instead.
        if(categoryChannels.isEmpty()){
            BaseFragment blankFragment = new BaseFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutAffichage, blankFragment).commit();
            // The empty view lives in the activity's layout, not in rootView, and its visibility
            // is set in both branches so an earlier VISIBLE state does not linger.
            emptyView = getActivity().findViewById(R.id.emptyView);
            emptyView.setVisibility(RelativeLayout.VISIBLE);
        }else{
            emptyView = getActivity().findViewById(R.id.emptyView);
            emptyView.setVisibility(RelativeLayout.INVISIBLE);
            GridView gridView = rootView.findViewById(R.id.gridview);
            adapter = new ChannelAdapter(getActivity(), categoryChannels);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The tapped item is read through the AdapterView rather than by indexing
                    // categoryChannels, so the position is resolved against whatever list the
                    // adapter currently holds.
                    Channel channel = (Channel) parent.getItemAtPosition(position);
                    playChannel(channel);
                }
            });
            gridView.setAdapter(adapter);
        }
        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        searchMenuItem = menu.findItem(R.id.action_search);
        // Collapsing here makes the search field start closed each time the menu is built.
        searchMenuItem.collapseActionView();
        searchView = (SearchView) searchMenuItem.getActionView();
        EditText et =
                searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Text and hint are both set to white so they stay readable on the toolbar.
        et.setTextColor(getResources().getColor(R.color.white));
        et.setHintTextColor(getResources().getColor(R.color.white));
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Links the SearchView to the host activity's searchable configuration, which the default
        // submit action relies on.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        // The flags are OR-ed onto the existing options so none are lost; the two IME flags stop
        // the keyboard from taking over the whole screen, e.g. in landscape.
        searchView.setImeOptions(searchView.getImeOptions() |
                EditorInfo.IME_ACTION_SEARCH |
                EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering happens live in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test: "sport" matches "Canal SPORTS 1",
                // and an empty query matches every entry.
                newText = newText.toLowerCase();
                ArrayList<Channel> entryList = new ArrayList<>();
                for (Channel entry : categoryChannels) {
                    String title = entry.getName();
                    if (title.toLowerCase().contains(newText)) {
                        entryList.add(entry);
                    }
                }
                // Each keystroke gives the adapter a fresh list; true tells the SearchView the
                // change was handled.
                adapter.setChannels(entryList);
                return true;
            }
        });
        // super.onCreateOptionsMenu is called a second time here, after the menu has already been set up.
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Fills channels from an M3U file, pairing each accepted #EXTINF header with the URL lines
     * that follow it.
     */
    public void loadPlaylist(String filePath){
        File list = new File(filePath);

        if(list.exists()){
            // Position in channels of the entry waiting for its URL, or -1 while no accepted
            // header is pending.
            int index = -1;
            try (BufferedReader f = new BufferedReader(new FileReader(list))) {
                String line;
                while((line = f.readLine()) != null) {
                    // A URL line belongs only to the #EXTINF entry just before it.
                    if (line.startsWith("#EXTINF")) index = -1;
                    // Only headers with duration -1 and ".png" anywhere on the line are parsed;
                    // other #EXTINF lines just reset index, so their URL lines are ignored.
                    if(line.startsWith("#EXTINF:-1")){
                        if (line.contains(".png")) {
                            String name = extractAttribute(line, "tvg-name");
                            String logo = extractAttribute(line, "tvg-logo");
                            String category = extractAttribute(line, "group-title");

                            // This parser only knows PREMIUMVIDE, so every other group becomes NA
                            // and is filtered out in onCreateView.
                            ChannelCategory channelCategory = category.contains(ChannelCategory.PREMIUMVIDE.toString()) ? ChannelCategory.PREMIUMVIDE :
                                    ChannelCategory.NA;
                            // Headers without a valid logo URL add nothing, nor do the URL lines
                            // after them.
                            if (!logo.isEmpty() && URLUtil.isValidUrl(logo)) {
                                Channel channel = new Channel(name, logo, category, channelCategory);
                                channels.add(channel);
                                index = channels.size() - 1;
                            }
                        }
                    }else
                    if(index > -1 && !line.isEmpty() && URLUtil.isValidUrl(line)){
                        channels.get(index).setUrl(line);
                    }
                }
            } catch (final Exception e) {
                Log.e("SAFIR_IPTV", "ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        else{
            // A missing file leaves channels empty, which leads onCreateView to show the empty
            // view.
            Log.w("SAFIR_IPTV", "List file couldn't be found.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
