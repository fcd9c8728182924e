/*
 * Vertical list of selectable rows, one per ItemCodeHolder, showing the pay-type item code and the
 * description in bold around a hyphen. Rows are built, and the fonts loaded, only by the list
 * constructor; the other constructors give an empty layout. A click clears every row's background,
 * highlights the chosen row purple and hands it to the listener. The listener reads the holder
 * from the tag stored under R.integer.viewData. The listener has to be set before the first click,
 * since the handler calls it directly.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Widget_ItemCodes extends LinearLayout {
    Typeface typeFaceRegular, typefaceBold, typefaceConRegular, typefaceConBold;
    ItemCodeClickListener myItemCodeClickListener;
    /**
     * Holds each row created, so a click can reset all backgrounds before marking one.
     */
    List<View> items = new ArrayList<>();

    public Widget_ItemCodes(Context context) {
        super(context);
    }

    public Widget_ItemCodes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Widget_ItemCodes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Widget_ItemCodes(Context context, List<ItemCodeHolder> itemCodeHolders) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);
        typeFaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovaregular.otf");
        typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovabold.otf");
        typefaceConRegular = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovacondregular.otf");
        typefaceConBold = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovacondsemibold.otf");

        loadItemCodes(itemCodeHolders, context);
    }

    public interface ItemCodeClickListener {
        public void itemClicked(View v);
    }

    public void setItemCodeClickListener(ItemCodeClickListener itemCodeClickListener) {
        myItemCodeClickListener = itemCodeClickListener;
    }

    /**
     * Builds one full-width, wrap-height row per holder in list order; an empty list leaves the
     * layout empty.
     */
    private void loadItemCodes(List<ItemCodeHolder> itemCodeHolders, Context context) {

        for (ItemCodeHolder itemCodeHolder : itemCodeHolders) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Inflated without a parent, so the layout params must be applied by hand on the next
            // line.
            View v = vi.inflate(R.layout.payadvance_selectable_item, null);
            v.setLayoutParams(params);

            items.add(v);

            TextView field1 = (TextView) v.findViewById(R.id.payadvance_field1);
            field1.setText(itemCodeHolder.payTypeItemCode);
            field1.setTypeface(typefaceBold);
            TextView payType = (TextView) v.findViewById(R.id.payadvance_field2);
            payType.setText(itemCodeHolder.description);
            payType.setTypeface(typefaceBold);
            TextView hyphen = (TextView) v.findViewById(R.id.payadvance_hyphen);
            hyphen.setTypeface(typefaceBold);

            // Storing the holder on the row lets the listener get the chosen item code straight
            // from the clicked View.
            v.setTag(R.integer.viewData, itemCodeHolder);
            v.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Clearing all rows before coloring this one keeps a single row selected at a
                    // time.
                    resetOtherItems();
                    v.setBackgroundColor(getResources().getColor(R.color.purpleTMW));
                    myItemCodeClickListener.itemClicked(v);
                }
            });
            addView(v);
        }
    }

    private void resetOtherItems() {
        for (View v: items) {
            v.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }
}
