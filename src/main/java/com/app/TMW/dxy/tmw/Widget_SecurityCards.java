/*
 * Vertical list of selectable rows, one per SecurityCardHolder, each showing the vendor account
 * code id and the vendor customer id in bold, separated by a hyphen. Fonts and rows are set up
 * only by the list constructor; the other constructors leave an empty layout. A click clears every
 * row, highlights the clicked one purple and passes it to the listener. The listener reads the
 * holder from the tag stored under R.integer.viewData. setSecurityCardClickListener has to be
 * called before a click, as the handler uses the listener directly.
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

public class Widget_SecurityCards extends LinearLayout {
    Typeface typeFaceRegular, typefaceBold, typefaceConRegular, typefaceConBold;
    SecurityCardClickListener mySecurityCardClickListener;
    /**
     * Every card row in insertion order, looped over to clear the highlight.
     */
    List<View> items = new ArrayList<>();

    public Widget_SecurityCards(Context context) {
        super(context);
    }

    public Widget_SecurityCards(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Widget_SecurityCards(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Widget_SecurityCards(Context context, List<SecurityCardHolder> securityCardHolders) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);
        typeFaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovaregular.otf");
        typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovabold.otf");
        typefaceConRegular = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovacondregular.otf");
        typefaceConBold = Typeface.createFromAsset(context.getAssets(), "fonts/proximanovacondsemibold.otf");

        loadSecurityCards(securityCardHolders, context);
    }

    public interface SecurityCardClickListener {
        public void securityCardClicked(View v);
    }

    public void setSecurityCardClickListener(SecurityCardClickListener securityCardClickListener) {
        mySecurityCardClickListener = securityCardClickListener;
    }

    /**
     * One full-width, wrap-height row per card in list order; an empty list adds no rows.
     */
    private void loadSecurityCards(List<SecurityCardHolder> securityCardHolders, Context context) {

        for (SecurityCardHolder securityCardHolder : securityCardHolders) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Inflated with no parent, so the row gets its layout params explicitly on the next
            // line.
            View v = vi.inflate(R.layout.payadvance_selectable_item, null);
            v.setLayoutParams(params);

            items.add(v);

            TextView field1 = (TextView) v.findViewById(R.id.payadvance_field1);
            field1.setText(securityCardHolder.vendorAccountCodeId);
            field1.setTypeface(typefaceBold);
            TextView field2 = (TextView) v.findViewById(R.id.payadvance_field2);
            field2.setText(securityCardHolder.vendorCustomerId);
            field2.setTypeface(typefaceBold);
            TextView hyphen = (TextView) v.findViewById(R.id.payadvance_hyphen);
            hyphen.setTypeface(typefaceBold);

            // The card holder travels with its row, so the listener can tell which card was picked
            // from the View alone.
            v.setTag(R.integer.viewData, securityCardHolder);
            v.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The reset covers all rows, including this one, before the purple is applied,
                    // leaving a single selected card.
                    resetOtherItems();
                    v.setBackgroundColor(getResources().getColor(R.color.purpleTMW));
                    mySecurityCardClickListener.securityCardClicked(v);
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
