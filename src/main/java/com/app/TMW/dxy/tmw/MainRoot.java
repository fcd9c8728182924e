/*
 * Runs the main screen: a navigation drawer, a custom action bar with a title and an expandable
 * search field, and a content area where fragments are swapped. When the "url" preference is
 * absent, onCreate opens Login and finishes; otherwise it builds the drawer, loads typefaces into
 * static fields and adds the home1 fragment. home1 reports taps through onHomeFragment, which
 * fills boardDetails with a board path and title, and goNext then pushes a Views fragment that
 * carries it. The search toggle and the back button pop fragment back stacks, and onResume opens
 * Login when the stored expiration fails tokenCheck. The static readers take session values from
 * the same "TMWPrefs" file.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;

public class MainRoot extends FragmentActivity implements home1.OnHomeFragmentListener {
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    SharedPreferences settings;
    CharSequence mDrawerTitle;
    CharSequence mTitle;

    /**
     * These static fields are assigned in onCreate and outlive the activity instance; each new
     * MainRoot overwrites them.
     */
    public static TextView customTitle, updateStop;

    String[] mSlideMenuList;
    String[] titleList;
    String[] homeMenuList;

    public static Typeface typeFaceRegular, typefaceConRegular, typeFaceRegularBold, typefaceConBold, typefaceRegularItalic;

    BoardDetails boardDetails;

    public static Boolean  stopUpdated  = false;
    /**
     * currentSection is set by each load method to the home_menu_array entry at that method's
     * index, just before goNext runs.
     */
    public static String searchURL, searchText, currentSection;
    public static int currentConfigId;
    public static TransitionDrawable toggleAnimation;
    /**
     * True while the search field is expanded; searchAnimation flips it on each call and onCreate
     * resets it to false.
     */
    public static boolean bgToggled;
    public static View searchWrapper, searchToggle, searchBox;
    public static EditText editText;
    public static InputMethodManager imm;
    public static Button ab_done;
    public static ImageView searchToggleImage;
    /**
     * Holds the wrapper's width from just before expansion, so collapsing can restore it after the
     * wrapper was stretched to full screen width.
     */
    public static int searchWrapperWidth;

    /**
     * Each of these four readers opens TMWPrefs privately and returns the stored string, or the
     * literal "none" when the key is absent, so callers compare against "none" rather than null.
     */
    public static String getSessionToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("TMWPrefs", MODE_PRIVATE);
        return settings.getString("token", "none");
    }

    public static String getRemoteUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("TMWPrefs", MODE_PRIVATE);
        return settings.getString("url", "none");
    }

    public static String getSignature (Context context) {
        SharedPreferences settings = context.getSharedPreferences("TMWPrefs", MODE_PRIVATE);
        return settings.getString("signature", "none");
    }

    public static String getUserName (Context context) {
        SharedPreferences settings = context.getSharedPreferences("TMWPrefs", MODE_PRIVATE);
        return settings.getString("username", "none");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = getSharedPreferences("TMWPrefs", MODE_PRIVATE);

        // Only the presence of the url key is tested here; without it the activity starts Login
        // and finishes, skipping all the view setup below.
        if(!settings.contains("url")){
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        }else{
            setContentView(R.layout.activity_main_root);
            // The load methods index these arrays at 0 to 5, so each needs at least six entries or
            // those methods throw ArrayIndexOutOfBoundsException.
            titleList = getResources().getStringArray(R.array.titles_array);
            homeMenuList = getResources().getStringArray(R.array.home_menu_array);

            // The typefaces are created again each time onCreate runs and are kept in static
            // fields so other code can reuse them.
            typeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/proximanovaregular.otf");
            typeFaceRegularBold = Typeface.createFromAsset(getAssets(), "fonts/proximanovabold.otf");
            typefaceConRegular = Typeface.createFromAsset(getAssets(), "fonts/proximanovacondregular.otf");
            typefaceConBold = Typeface.createFromAsset(getAssets(), "fonts/proximanovacondsemibold.otf");
            typefaceRegularItalic = Typeface.createFromAsset(getAssets(), "fonts/proximanovaregularit.otf");

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);

            mSlideMenuList = getResources().getStringArray(R.array.slide_menu_array);

            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                    GravityCompat.START);
            mDrawerList.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.drawer_list_item, mSlideMenuList));

            // Drawer taps go to selectItem, where only positions 0 and 1 act; any other position,
            // such as the version footer added below, only closes the drawer.
            mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    selectItem(position);
                }
            });

            mDrawerList.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.drawer_list_item, mSlideMenuList));

            // enable ActionBar app icon to behave as action to toggle nav drawer
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.drawable.ic_drawer,
                    R.string.drawer_open,
                    R.string.drawer_close
            ) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }


            };

            // getPackageInfo throws NameNotFoundException when the package name does not resolve;
            // the catch takes any exception, so the drawer is then simply left without a version
            // footer.
            try {
                PackageInfo pi = getPackageManager().getPackageInfo("com.app.TMW.dxy.tmw", 0);
                LayoutInflater mInflater = getLayoutInflater();
                View mVersion = mInflater.inflate(R.layout.version, null);
                TextView versionBuild = (TextView) mVersion.findViewById(R.id.versionBuild);
                versionBuild.setText("TMW Go! Version " + pi.versionName + " (build " + pi.versionCode + ")");
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The top margin is 60% of the screen height, pushing the version text low in the
                // drawer; on a 1920-pixel-tall display it is 1152 pixels.
                llp.setMargins(20, (int) (metrics.heightPixels * 0.6), 10, 20);
                versionBuild.setLayoutParams(llp);
                mDrawerList.addFooterView(mVersion);
            } catch (Exception e) {
            }

            // Registering the toggle as the drawer listener lets it follow drawer open and close
            // events for the action bar icon.
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so attributes on the layout's root that need a parent are
            // not applied.
            View v=inflater.inflate(R.layout.actionbar_layout, null);

            getActionBar().setCustomView(v);
            getActionBar().setDisplayShowCustomEnabled(true);

            customTitle = (TextView) findViewById(R.id.title);
            customTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
            ab_done = (Button) findViewById(R.id.ab_done);
            ab_done.setTypeface(typeFaceRegularBold);
            // searchBox and editText are the same view (R.id.searchBox), kept once as View and
            // once as EditText; searchToggleImage below aliases searchToggle the same way.
            searchWrapper = findViewById(R.id.searchWrapper);
            searchBox = findViewById(R.id.searchBox);
            editText = (EditText) findViewById(R.id.searchBox);
            searchToggle = findViewById(R.id.searchToggle);
            searchToggle.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);

            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            bgToggled = false;

            searchToggleImage = (ImageView) findViewById(R.id.searchToggle);
            searchToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchAnimation();
                }
            });

            customTitle.setTypeface(typeFaceRegular);

            // The home fragment is added only on first creation; after recreation the fragment
            // manager restores it, and adding it again would stack a duplicate. The intent's
            // extras become its arguments.
            if (savedInstanceState == null) {
                home1 newFragment = new home1();

                newFragment.setArguments(this.getIntent().getExtras());

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.mainContent, newFragment, "Home");
                transaction.commit();
            }
        }
    }

    /**
     * Toggles search mode on bgToggled. Opening shows the field, stretches the wrapper to full
     * screen width, focuses the field, shows the keyboard and pushes a Search fragment under the
     * back stack name "Lists"; closing reverses each step and pops one back stack entry, so the
     * two branches must stay paired.
     */
    public void searchAnimation() {
        if (bgToggled == false) {
            searchBox.setVisibility(View.VISIBLE);
            searchWrapper.setBackgroundColor(getResources().getColor(R.color.lightblue));
            searchToggleImage.setImageResource(R.drawable.close);
            // The width is read before the layout width is overwritten below; swapping these steps
            // would save the full-screen width instead.
            searchWrapperWidth = searchWrapper.getWidth();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            searchWrapper.getLayoutParams().width = width;
            editText.requestFocus();
            editText.setHint("Enter Search");
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            bgToggled = true;
            Search newFragment = new Search();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.mainContent, newFragment, "Lists");
            transaction.addToBackStack("Lists");
            transaction.commit();
        } else if (bgToggled == true) {
            searchBox.setVisibility(View.GONE);
            searchWrapper.setBackgroundColor(getResources().getColor(R.color.black));
            searchToggleImage.setImageResource(R.drawable.magnifyingglass);
            searchWrapper.getLayoutParams().width = searchWrapperWidth;
            // Clearing the text means the next opening starts with an empty field.
            editText.setText("");
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            bgToggled = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Opens the left drawer when it is closed and closes it when it is open; the action bar title
     * calls this on tap.
     */
    public void openDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences settings = getSharedPreferences("TMWPrefs", MODE_PRIVATE);
        // A missing expiration reads as 0. It goes to ApplicationController.tokenCheck along with
        // dateHelpers.getToday(); when the result is not true the key is removed and Login starts
        // without finishing this activity, and a ParseException is only logged.
        long expiration = settings.getLong("expiration", 0);
        try {
            if (ApplicationController.tokenCheck(expiration, dateHelpers.getToday()) != true) {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                settings.edit().remove("expiration").apply();
                startActivity(intent);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mDrawerToggle != null) {
            mDrawerLayout.isDrawerOpen(mDrawerList);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
        }

        return true;
    }

    /**
     * Position 0 goes home and position 1 logs out; the drawer is closed afterwards whatever the
     * position.
     */
    private void selectItem(int position) {

        switch(position){
            case 0:
                goHome();
                break;
            case 1:
                logout();
                break;
        }

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The board details are dropped when the activity is destroyed.
        boardDetails = null;

    }

    /**
     * Finds the first visible top-level fragment whose child fragment manager has a back stack. If
     * a visible child there is a PayAdvanceConfirm, the outer back stack is popped instead,
     * leaving that fragment entirely; otherwise one child entry is popped. When no such fragment
     * exists, the default handling runs.
     */
    @Override
    public void onBackPressed () {
        FragmentManager fm = getSupportFragmentManager();

        if ( fm.getFragments().size() != 0 ) {
            for ( Fragment frag : fm.getFragments() ) {
                if ( frag != null && frag.isVisible() ) {

                    if (frag.getChildFragmentManager() != null) {
                        FragmentManager childFm = frag.getChildFragmentManager();
                        if (childFm.getBackStackEntryCount() > 0) {
                            for ( Fragment cFrag : childFm.getFragments() ) {
                                if ( cFrag != null && cFrag.isVisible() && cFrag instanceof PayAdvanceConfirm ) {
                                    fm.popBackStack();
                                    return;
                                }
                            }
                            childFm.popBackStack();
                            return;
                        }
                    }
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Only PIN and hasVerifiedPIN are removed, so url, token and the other keys stay, and onCreate
     * will not send the user to Login for a missing url. Login is then started and this activity
     * finishes.
     */
    public void logout() {
        SharedPreferences settings = getSharedPreferences("TMWPrefs", MODE_PRIVATE);

        SharedPreferences.Editor editPIN = settings.edit();
        editPIN.remove("PIN");
        editPIN.remove("hasVerifiedPIN");
        editPIN.apply();

        Intent intent = new Intent(getApplicationContext(), Login.class);
        startActivity(intent);
        finish();
    }



    /**
     * When the title does not contain "Home", MainRoot is restarted with CLEAR_TOP and CLEAR_TASK,
     * which discards the task and its fragment stack; when it does, only the drawer closes.
     */
    public void goHome() {
        if(!customTitle.getText().toString().contains("Home")){
            Intent intent = new Intent(this, MainRoot.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }


    @Override
    public void onHomeFragment(int position) {

        switch(position){
            case 0:
                loadOrders();
                break;
            case 1:
                loadDrivers();
                break;
            case 2:
                loadTractors();
                break;
            case 3:
                loadTrailers();
                break;
            case 4:
                loadCarriers();
                break;
            case 5:
                loadCompanies();
                break;
        }
    }

    /**
     * Each load method follows one pattern: a new BoardDetails with a relative board path and the
     * title at index i, currentSection set from homeMenuList at index i, then goNext. Index i in
     * both arrays must match home position i.
     */
    public void loadOrders(){
        boardDetails = new BoardDetails();
        boardDetails.url = "Boards/Order/";
        boardDetails.title = titleList[0];
        currentSection = homeMenuList[0];
        goNext();
    }

    public void loadDrivers(){
        boardDetails = new BoardDetails();
        boardDetails.url = "Boards/Driver/";
        boardDetails.title = titleList[1];
        currentSection = homeMenuList[1];
        goNext();
    }

    public void loadTractors(){
        boardDetails = new BoardDetails();
        boardDetails.url = "Boards/Tractor/";
        boardDetails.title = titleList[2];
        currentSection = homeMenuList[2];
        goNext();
    }

    public void loadTrailers(){
        boardDetails = new BoardDetails();
        boardDetails.url = "Boards/Trailer/";
        boardDetails.title = titleList[3];
        currentSection = homeMenuList[3];
        goNext();
    }

    public void loadCarriers(){
        boardDetails = new BoardDetails();
        boardDetails.url = "Boards/Carrier/";
        boardDetails.title = titleList[4];
        currentSection = homeMenuList[4];
        goNext();
    }

    public void loadCompanies(){
        boardDetails = new BoardDetails();
        // The companies entry uses the Customer board path.
        boardDetails.url = "Boards/Customer/";
        boardDetails.title = titleList[5];
        currentSection = homeMenuList[5];
        goNext();
    }

    /**
     * Must run after boardDetails is set, since it goes into the arguments as a Parcelable under
     * "selectedURL". The Views fragment replaces mainContent and is added to the back stack, so
     * Back returns to the previous fragment; only enter and exit animations are given, so popping
     * has none.
     */
    public void goNext(){
        Views newFragment = new Views();
        Bundle args = new Bundle();
        args.putParcelable("selectedURL", boardDetails);
        newFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        transaction.replace(R.id.mainContent, newFragment, "Home");
        transaction.addToBackStack("Home");
        transaction.commit();
    }


}
