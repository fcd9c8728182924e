/*
 * Supplies Equipment items to a spinner, showing each item's name in the regular typeface at 18sp.
 * The closed spinner view comes from getView and the open list rows from getDropDownView. Both
 * read names from the list handed to the parent adapter, and both cast the stored context to
 * Activity to get an inflater.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EquipmentAdapter extends ArrayAdapter<Equipment> implements
		SpinnerAdapter {
	Context context;
	int layoutResourceId;
	ArrayList<Equipment> data = null;

	public EquipmentAdapter(Context context, int layoutResource,
			ArrayList<Equipment> getEquipment) {
		super(context, layoutResource, getEquipment);
		this.context = context;
		this.layoutResourceId = layoutResource;
		this.data = getEquipment;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast means the adapter must be built with an Activity context, or this throws
		// ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// A fresh row is inflated on each call, and the layout's root must be a TextView for the
		// casts below to work.
		View row = inflater.inflate(layoutResourceId, null, false);

		((TextView) row).setText(data.get(position).getName());

		((TextView) row).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		((TextView) row).setTypeface(MainRoot.typeFaceRegular);

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		EquipmentHolder holder = null;

		// Only newly inflated rows get styled, coloured and given a holder. Recycled rows reuse
		// the holder kept in their tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new EquipmentHolder();
			holder.equipmentName = (TextView) row
					.findViewById(R.id.equipment_name);
			holder.equipmentName.setTypeface(MainRoot.typeFaceRegular);
			holder.equipmentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			row.setBackgroundColor(context.getResources().getColor(
					R.color.translucentblacka225));

			row.setTag(holder);
		} else {
			holder = (EquipmentHolder) row.getTag();
		}

		Equipment equipment = data.get(position);
		holder.equipmentName.setText(equipment.getName());
		row.setId(position);
		return row;
	}

	static class EquipmentHolder {
		TextView equipmentName;

	}
}
