package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Board names in a list of TextView rows. Each row's id is its position, which is how Views finds
 * the tapped board.
 */
public class BoardAdapter extends ArrayAdapter<BoardItem> {

    public BoardAdapter(Context context, int layoutResourceId, ArrayList<BoardItem> data) {
        super(context, layoutResourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(super.getView(position, convertView, parent), position, getItem(position).name);
    }

    /**
     * Shows text in a TextView row and gives the row its position as id. The section adapters
     * share it.
     */
    static View row(View row, int position, String text) {
        ((TextView) row).setText(text);
        ((TextView) row).setTypeface(MainRoot.typeFaceRegular);
        row.setId(position);
        return row;
    }
}
