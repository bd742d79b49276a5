/*
 * Feeds Channel entries to a list or grid view, each row showing the channel name and a logo that
 * Picasso loads from the logo URL. getCount, getItem and getView all read the channels field.
 * setChannels replaces that field with a copy of a filtered list and asks the view to redraw, so
 * positions always index the list currently shown.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends ArrayAdapter {

    private Activity activity;
    List<Channel> channels;
    List<Channel> originalChannels;

    public ChannelAdapter(Activity activity, ArrayList<Channel> channels){
        super (activity, R.layout.channel_list, channels);
        this.activity = activity;
        this.channels = channels;
        originalChannels = new ArrayList<Channel>(channels);
    }

    public Channel getChannel(int position){
        return this.channels.get(position);
    }

    public void setChannels(List<Channel> newChannels) {
        // A new list is made here, so setChannels never changes the list given to the constructor,
        // which the fragments filter from.
        this.channels = new ArrayList<>();
        this.channels.addAll(newChannels);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int i) {
        return getChannel(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list is filtered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View channel_view = layoutInflater.inflate(R.layout.channel_list, null,false);

        TextView channel_name = channel_view.findViewById(R.id.channelName);
        ImageView channel_logo = channel_view.findViewById(R.id.channelLogo);

        channel_name.setText(channels.get(position).getName());

        Picasso.with(activity).load(channels.get(position).getLogo()).into(channel_logo);

        return channel_view;
    }

}
