package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of a board or search; each row's id is its position in the list.
 */
public class CarrierSumAdapter extends ArrayAdapter<CarrierSum> {

    public CarrierSumAdapter(Context context, int layoutResourceId, ArrayList<CarrierSum> data) {
        super(context, layoutResourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return BoardAdapter.row(super.getView(position, convertView, parent), position, getItem(position).name);
    }
}
