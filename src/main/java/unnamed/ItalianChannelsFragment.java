/*
 * Shows the ITALIA entries of a local M3U playlist in a searchable grid, plays a tapped entry
 * through an external video player and offers a contact item that opens an email composer.
 * onCreateView takes the file path from the arguments, has loadPlaylist parse every entry into
 * channels with extractAttribute pulling quoted header attributes, then copies the ITALIA entries
 * into categoryChannels. That list backs the adapter, and the search listener from
 * onCreateOptionsMenu refilters it into a new list for the adapter on each keystroke. With no
 * ITALIA entries the frameLayoutAffichage container receives a blank BaseFragment and the
 * activity's empty view becomes visible. onOptionsItemSelected sends the contact item to
 * composeEmail and passes every other item to the base class.
 */
package unnamed;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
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
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class ItalianChannelsFragment extends BaseFragment {
    SearchView searchView;
    ChannelAdapter adapter;
    /**
     * Every entry parsed from the playlist, of any category; replaced with a new empty list on
     * each onCreateView before loading.
     */
    ArrayList<Channel> channels;
    ArrayList<String> nameList = new ArrayList<>();
    ArrayList<String> urlList = new ArrayList<>();
    /**
     * The ITALIA entries the grid shows; the adapter is built on this list and every search
     * filters it afresh, so the full set is never lost.
     */
    ArrayList<Channel> categoryChannels = new ArrayList<>();
    MenuItem searchMenuItem;
    RelativeLayout emptyView;
    /**
     * Playlist path; it serves as its own default when the arguments lack "chaines", so the last
     * known path is reused.
     */
    String playlistPath;
    // Returns the quoted value that follows attr=" in an #EXTINF line
    private String extractAttribute(String line, String attr) {
        // The +2 skips the '=' and the opening quote after the attribute name. For tvg-name="Rai
        // 1" the value starts 10 characters after the match, since the name has 8 characters. A
        // missing attr gives an empty value.
        int fromIndex = line.indexOf(attr) + attr.length() + 2;
        // The first occurrence of attr on the line is the one read, and surrounding spaces are
        // trimmed from the value.
        if (line.indexOf(attr) < 0 || line.indexOf('"', fromIndex) < 0) return "";
        // The value runs up to the next double quote; without one, the value is empty.
        return (line.substring(fromIndex , line.indexOf('"', fromIndex)).trim());
    }
    /**
     * A null URL means no valid URL line followed the header, so the tap is ignored.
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
        getActivity().setTitle("Italian IPTV");
        channels = new ArrayList<>();
        // Rebuilding channels and clearing categoryChannels here keeps repeated onCreateView calls
        // from duplicating entries.
        categoryChannels.clear();
        playlistPath =getArguments().getString("chaines", playlistPath);
        loadPlaylist(playlistPath);
        // Keeps only the entries that loadPlaylist classified as ITALIA.
        for(Channel channel:channels){
            if (channel.getCategory().equals(ChannelCategory.ITALIA)){
                categoryChannels.add(channel);
            }
        }
        // When nothing matches, no adapter is made and the container is given a blank
        // BaseFragment.
        if(categoryChannels.isEmpty()){
            BaseFragment blankFragment = new BaseFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutAffichage, blankFragment).commit();
            // The empty view is looked up on the activity, not rootView, and is set in both
            // branches so a previous visibility does not carry over.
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
                    // The item comes from the AdapterView rather than categoryChannels by index,
                    // so the position is resolved against the adapter's current list.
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
        // A second menu resource adds the contact item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.contact, menu);
        super.onCreateOptionsMenu(menu, inflater);

        searchMenuItem = menu.findItem(R.id.action_search);
        // The search field starts collapsed each time the menu is built.
        searchMenuItem.collapseActionView();
        searchView = (SearchView) searchMenuItem.getActionView();
        EditText et =
                searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        et.setTextColor(getResources().getColor(R.color.white));
        et.setHintTextColor(getResources().getColor(R.color.white));

        // Binding the host activity's searchable configuration is what the default submit action
        // relies on.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        // OR-ing keeps the existing IME options; the two flags keep the keyboard from covering the
        // whole screen while typing.
        searchView.setImeOptions(searchView.getImeOptions() |
                EditorInfo.IME_ACTION_SEARCH |
                EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match; an empty query keeps every entry, so clearing
                // the box restores the full grid.
                newText = newText.toLowerCase();
                ArrayList<Channel> entryList = new ArrayList<>();
                for (Channel entry : categoryChannels) {
                    String title = entry.getName();
                    if (title.toLowerCase().contains(newText)) {
                        entryList.add(entry);
                    }
                }
                // The adapter gets a new list per keystroke, and true marks the change as handled.
                adapter.setChannels(entryList);
                return true;
            }
        });
    }
    /**
     * Fills channels from an M3U file, attaching to each accepted #EXTINF header the URL lines
     * that come after it.
     */
    public void loadPlaylist(String filePath){
        File list = new File(filePath);

        if(list.exists()){
            // Index in channels of the entry awaiting its URL, or -1 when no accepted header is
            // pending.
            int index = -1;
            try (BufferedReader f = new BufferedReader(new FileReader(list))) {
                String line;
                while((line = f.readLine()) != null) {
                    // A URL line belongs only to the #EXTINF entry just before it.
                    if (line.startsWith("#EXTINF")) index = -1;
                    // Only #EXTINF:-1 headers that contain ".png" somewhere are parsed; any other
                    // #EXTINF line just resets index.
                    if(line.startsWith("#EXTINF:-1")){
                        if (line.contains(".png")) {
                            String name = extractAttribute(line, "tvg-name");
                            String logo = extractAttribute(line, "tvg-logo");
                            String category = extractAttribute(line, "group-title");

                            // The contains tests run in order and the first hit wins: a
                            // group-title containing both the SPORTS and ITALIA texts becomes
                            // SPORTS and is left out of this fragment.
                            ChannelCategory channelCategory = category.contains(ChannelCategory.FRENCH.toString()) ? ChannelCategory.FRENCH :
                                    category.contains(ChannelCategory.ARABIC.toString()) ? ChannelCategory.ARABIC :
                                            category.contains(ChannelCategory.ENGLISH.toString()) ? ChannelCategory.ENGLISH :
                                                    category.contains(ChannelCategory.SPORTS.toString()) ? ChannelCategory.SPORTS :
                                                            category.contains(ChannelCategory.ITALIA.toString()) ? ChannelCategory.ITALIA :
                                                                    category.contains(ChannelCategory.DEUTCH.toString()) ? ChannelCategory.DEUTCH :
                                                                            category.contains(ChannelCategory.AFRICA.toString()) ? ChannelCategory.AFRICA :
                                                                                    category.contains(ChannelCategory.VOD.toString()) ? ChannelCategory.VOD : ChannelCategory.NA;

                            // Entries without a valid logo URL are dropped, and so is the URL line
                            // that follows.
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
            // With no file, channels stays empty and onCreateView shows the empty view.
            Log.w("SAFIR_IPTV", "List file couldn't be found.");
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the contact item is handled here; every other item goes to the base class.
        if (item.getItemId() != R.id.contact) return super.onOptionsItemSelected(item);
        composeEmail(getView());
        return true;
    }
    /**
     * Builds an ACTION_SEND intent; the message/rfc822 type narrows the chooser to apps that
     * handle email, and the recipient must be a String array for EXTRA_EMAIL.
     */
    public void composeEmail(View view) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        try {
            email.putExtra(Intent.EXTRA_SUBJECT, "Premium IPTV");
            startActivity(email);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity().getApplicationContext(),
                    "You have no email client installed! Email me at "
                            + "contact@mail.example", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
