/*
 * Shows each contact's name in the regular face, both in the closed spinner and in its dropdown
 * rows. The base class supplies or recycles the row, and name() only swaps its text and face.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Freight board contacts by name, in a spinner and its dropdown.
 */
public class ContactAdapter extends ArrayAdapter<Contact> {

    public ContactAdapter(Context context, int layoutResourceId, ArrayList<Contact> contacts) {
        super(context, layoutResourceId, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return name(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return name(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Casts the row to TextView, so the layout passed in must be a bare TextView or this throws.
     */
    private View name(View row, int position) {
        ((TextView) row).setText(getItem(position).getName());
        ((TextView) row).setTypeface(MainRoot.typeFaceRegular);
        return row;
    }
}
