/*
 * Spinner adapter for a fixed string array: the closed spinner shows the item text in a freshly
 * inflated row, and the dropdown additionally highlights the item at the selected position.
 */
package com.norlerio.henterimusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.utils.Utils;

public class SpinnerRotateDirectionAdapter extends BaseAdapter {

    private Context context;
    private String[] data;
    /**
     * Defaults to 0, so the first item is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    public SpinnerRotateDirectionAdapter(Context context, String[] data) {
        this.data = data;
        this.context = context;
    }

    public void setSelectedPosition(int position){selectedPosition = position;}
    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.item_spinner_rotate, Utils.getViewGroup(), false);
        TextView txtRotateItem = view.findViewById(R.id.txt_rotate_item);
        txtRotateItem.setText((String) getItem(position));

        return view;
    }

    // for draw when user have clicked on spinner
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's default dropdown view comes from getView, so this is an
        // item_spinner_rotate row that contains txt_rotate_item.
        View itemView = super.getDropDownView(position, convertView, parent);

        // Both branches set the background and text color, so no earlier styling carries over to a
        // row.
        if(selectedPosition == position){
            itemView.setBackgroundResource(R.color.colorSelectList);
            TextView textView = itemView.findViewById(R.id.txt_rotate_item);
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSeekBar));
        }else {
            itemView.setBackgroundResource(R.color.colorUnselectedList);
            TextView textView = itemView.findViewById(R.id.txt_rotate_item);
            textView.setTextColor(ContextCompat.getColor(context, R.color.mp_theme_dark_blue_text));
        }

        return itemView;
    }
}
