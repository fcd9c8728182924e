/*
 * Binds a list of OrderSum items to rows of a given layout, reusing rows through a holder kept in
 * each row's tag. A row is inflated only when no convertView is offered, and only then are its
 * swipe indicator and post button shown or hidden by postingEnabled, with the post button shifted
 * right by its own width. Each call then fills the holder's text views from the item at that
 * position, formatting start and end dates and times through dateHelpers.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

public class OrderSumAdapter extends ArrayAdapter<OrderSum> {
    Context context;
    int layoutResourceId;
    ArrayList<OrderSum> data = null;
    /**
     * Fixed for the adapter's life; it is applied only when a row is inflated, and reused rows
     * keep that setup.
     */
    boolean postingEnabled = false;

    Typeface typeFaceRegular, typefaceBold, typefaceConRegular, typefaceConBold;

    public OrderSumAdapter(Context context, int layoutResourceId, ArrayList<OrderSum> data, boolean postingEnabled) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.postingEnabled = postingEnabled;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        OrderSumHolder holder = null;

        typeFaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovaregular.otf");
        typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovabold.otf");
        typefaceConRegular = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovacondregular.otf");
        typefaceConBold = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovacondsemibold.otf");

        if(row == null)
        {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent; the list adds it itself.
            row = inflater.inflate(layoutResourceId, parent, false);

            ImageView swipeIndicator = (ImageView) row.findViewById(R.id.swipe_indicator);
            Button postButton = (Button) row.findViewById(R.id.post_button);

            if (postingEnabled) {
                swipeIndicator.setVisibility(View.VISIBLE);

                postButton.setVisibility(View.VISIBLE);

                setupButtonAnimation(postButton);
            } else {
                swipeIndicator.setVisibility(View.GONE);
                postButton.setVisibility(View.GONE);
            }

            holder = new OrderSumHolder();
            holder.order = (TextView) row.findViewById(R.id.order);
            holder.orderNumber = (TextView) row.findViewById(R.id.orderNumber);
            holder.customer = (TextView) row.findViewById(R.id.customer);
            holder.customerName = (TextView) row.findViewById(R.id.customerName);
            holder.status = (TextView) row.findViewById(R.id.ordStatus);
            holder.startName = (TextView) row.findViewById(R.id.startName);
            holder.startCity = (TextView) row.findViewById(R.id.startCity);
            holder.startDate = (TextView) row.findViewById(R.id.startDate);
            holder.startTime = (TextView) row.findViewById(R.id.startTime);
            holder.endName = (TextView) row.findViewById(R.id.endName);
            holder.endCity = (TextView) row.findViewById(R.id.endCity);
            holder.endDate = (TextView) row.findViewById(R.id.endDate);
            holder.endTime = (TextView) row.findViewById(R.id.endTime);

                holder.order.setTypeface(typeFaceRegular);
                holder.orderNumber.setTypeface(typefaceBold);
                holder.customer.setTypeface(typeFaceRegular);
                holder.customerName.setTypeface(typefaceBold);
                holder.startName.setTypeface(typefaceBold);
                holder.startCity.setTypeface(typefaceConRegular);
                holder.startDate.setTypeface(typefaceBold);
                holder.startTime.setTypeface(typefaceConRegular);
                holder.endName.setTypeface(typefaceBold);
                holder.endCity.setTypeface(typefaceConRegular);
                holder.endDate.setTypeface(typefaceBold);
                holder.endTime.setTypeface(typefaceConRegular);

            // The holder is stored in the tag so that a reused row reaches its views through
            // getTag instead of searching again.
            row.setTag(holder);
        } else {
            holder = (OrderSumHolder) row.getTag();
        }

        // data is the same list given to the ArrayAdapter constructor, so position indexes it
        // directly.
        OrderSum boardItem = data.get(position);
        holder.orderNumber.setText(boardItem.orderNumber);
        holder.status.setText(boardItem.status);
        holder.customerName.setText(boardItem.billTo);
        holder.startName.setText(boardItem.shipperName);
        // String concatenation turns a null city or state into the text "null", for example
        // "Dallas, null".
        holder.startCity.setText(boardItem.shipperCity +", " + boardItem.shipperState);
        // Each date and time is parsed separately. On a parse failure only that field is left
        // empty, not with the text a recycled row had.
        try {
            holder.startDate.setText(dateHelpers.getDate(boardItem.startDate));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.startDate.setText("");
        }
        try {
            holder.startTime.setText(dateHelpers.getTime(boardItem.startDate));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.startTime.setText("");
        }
        holder.endName.setText(boardItem.consigneeName);
        holder.endCity.setText(boardItem.consigneeCity +", " + boardItem.consigneeState);
        try {
            holder.endDate.setText(dateHelpers.getDate(boardItem.endDate));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.endDate.setText("");
        }
        try {
            holder.endTime.setText(dateHelpers.getTime(boardItem.endDate));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.endTime.setText("");
        }


        // The view's id becomes its list position and is updated each time the row is bound again.
        row.setId(position);
        return row;
    }

    /**
     * Measures the button's natural width with an unspecified width spec and moves it right by
     * that width, so it starts just past its own right edge; a 120-pixel-wide button is translated
     * 120 pixels.
     */
    private void setupButtonAnimation(Button postButton) {
        int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        postButton.measure(specWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int targetWidth = postButton.getMeasuredWidth();

        float floatTargetWidth = targetWidth;
        postButton.setTranslationX(floatTargetWidth);
    }

    /**
     * Caches a row's text views so binding a reused row does not repeat findViewById.
     */
    static class OrderSumHolder {
        TextView order, orderNumber, customer, customerName, status, startName, startCity, startDate, startTime, endName, endCity, endDate, endTime;
    }
}
