/*
 * Shows each city as "name, state", both in the dropdown rows and, through convertResultToString,
 * as the text put in the field once a city is picked. Its filter hands back the whole held list
 * every time, whatever was typed. It then only tells the list to redraw, or to mark its data
 * invalid when the list is empty.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Dropdown of the cities the server found, in list order. The server already matched them to the
 * typed text, so nothing is filtered here and a dropdown position is an index into the list.
 */
public class CitiesAdapter extends ArrayAdapter<City> {
    /**
     * The same list object the base class shows, so cities the caller adds or clears appear on the
     * next filter run with nothing copied.
     */
    ArrayList<City> cities;

    public CitiesAdapter(Context context, int layoutResourceId, ArrayList<City> cities) {
        super(context, layoutResourceId, cities);
        this.cities = cities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        City city = getItem(position);
        row.setText(city.name + ", " + city.state);
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is ignored: with three cities held, any typed text yields those
                // three.
                results.values = cities;
                results.count = cities.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty list marks the data invalid instead of changed.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                City city = (City) resultValue;
                return city.name + ", " + city.state;
            }
        };
    }
}
