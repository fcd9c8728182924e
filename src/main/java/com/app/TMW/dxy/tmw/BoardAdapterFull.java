/*
 * Fills one list row per key/value pair of a record: each row's key TextView gets the pair's key
 * in the condensed face and its value TextView gets the value in bold. A recycled row is reused
 * when one is given, so only the texts and faces change on each call.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The key/value pairs of one record, a pair a row.
 */
public class BoardAdapterFull extends ArrayAdapter<BoardItemFull> {
    int layoutResourceId;

    public BoardAdapterFull(Context context, int layoutResourceId, ArrayList<BoardItemFull> data) {
        super(context, layoutResourceId, data);
        // Kept because getView inflates this same layout itself when no recycled row comes in.
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The context must be an Activity, since its layout inflater is used; any other
            // context makes this cast throw.
            row = ((Activity) getContext()).getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        BoardItemFull item = getItem(position);
        TextView key = (TextView) row.findViewById(R.id.boardFullKey);
        TextView value = (TextView) row.findViewById(R.id.boardFullValue);
        key.setText(item.key);
        value.setText(item.value);
        key.setTypeface(MainRoot.typefaceConRegular);
        value.setTypeface(MainRoot.typeFaceRegularBold);
        return row;
    }
}
