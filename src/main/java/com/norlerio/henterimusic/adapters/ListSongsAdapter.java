/*
 * ListView adapter that shows each song's title, artist and duration, reusing recycled rows, and
 * highlights the row whose song id equals the selected id.
 */
package com.norlerio.henterimusic.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.classes.Song;
import com.norlerio.henterimusic.utils.Utils;

import java.util.List;

public class ListSongsAdapter extends BaseAdapter {

    private Context context;
    private List<Song> songList;
    /**
     * Starts at 0 and is compared to each song's id; the setter does not trigger a redraw, so the
     * highlight moves when the list view next redraws its rows.
     */
    private int idSongSelected;

    public ListSongsAdapter(Context c, List<Song> theSongs){
        // The list is kept by reference, so changes to the caller's list show up at the next
        // redraw.
        songList=theSongs;
        context=c;
    }

    public void setIdSongSelected(int id){idSongSelected = id;}

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int i) {
        return songList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows use their position as id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View result;

        // A recycled row is reused; otherwise one is inflated against Utils.getViewGroup() for
        // layout parameters without being attached to it.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = vi.inflate(R.layout.item_play_list, Utils.getViewGroup(), false);
        } else {
            result = convertView;
        }

        //get title, artist and duration views
        TextView songView = result.findViewById(R.id.text_view_name);
        TextView infoView = result.findViewById(R.id.text_view_artist);
        TextView textDuration = result.findViewById(R.id.text_view_duration);
        //get song using position
        //set title, artist and duration strings
        songView.setText(songList.get(position).getTitle());
        infoView.setText(songList.get(position).getArtist());
        textDuration.setText(songList.get(position).getDuration());

        //if id selected == id song position update background and text color
        if(idSongSelected == songList.get(position).getId()){
            result.setBackgroundResource(R.color.colorSelectList);
            songView.setTextColor(ContextCompat.getColor(context, R.color.colorSeekBar));
        }
        else {
            // Resolves the theme's selectableItemBackground so unselected rows show the standard
            // touch feedback.
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

            result.setBackgroundResource(outValue.resourceId);
            songView.setTextColor(ContextCompat.getColor(context, R.color.mp_theme_dark_blue_text));
        }
        return result;
    }
}
