/*
 * Shows one article, passed in through intent extras, inside a WebView, with a navigation drawer
 * and a bookmark toggle in the action bar. onCreate reads the extras, builds an ECSBookmark from
 * them, looks up whether it is already stored, and wraps the article HTML in a fixed page
 * template. The menu callbacks later share isBookmarked, bookmark, _menu and the two icons, so
 * onCreate and onCreateOptionsMenu must run before any bookmark tap. Each drawer item restarts
 * MainActivity with a view id and title, without animation.
 */
package com.zalmevel.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;

/**
 * Implements the drawer's item listener so that taps on drawer entries arrive in
 * onNavigationItemSelected.
 */
public class SA7 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer = null;
    private RelativeLayout relativeLayout = null;
    private TextView breadcrumbsTextView = null;
    private WebView wv1;

    /**
     * Stays null until onCreateOptionsMenu runs; SetBookmarkIcon dereferences it, so it must not
     * be called before the menu exists.
     */
    private Menu _menu = null;
    /**
     * Set once in onCreate from the stored bookmarks and flipped after each add or remove; it
     * picks both the icon shown and the branch taken in onOptionsItemSelected.
     */
    private Boolean isBookmarked = false;
    /**
     * Built once in onCreate from the extras and passed unchanged to both the add and the remove
     * calls.
     */
    private ECSBookmark bookmark = null;

    /**
     * Both icons stay null if reading or decoding the assets throws, in which case the menu item
     * gets a null icon.
     */
    private Drawable addBookmark = null;
    private Drawable removeBookmark = null;
    private TextView textViewHeader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sa7);

        // Create the drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textViewHeader = findViewById(R.id.textViewHeader);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer's open and close events;
        // syncState below sets the button to the drawer's current state once the listener is
        // attached.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        // Try-with-resources closes both asset streams even when decoding throws.
        try (InputStream addStream = getAssets().open("bookmark_add.png");
             InputStream removeStream = getAssets().open("bookmark_remove.png")) {
            Bitmap bm = BitmapFactory.decodeStream(addStream);
            bm.setDensity(100);
            addBookmark = new BitmapDrawable(bm);

            // Add removeBookmark icon
            bm = BitmapFactory.decodeStream(removeStream);
            bm.setDensity(100);

            removeBookmark = new BitmapDrawable(bm);
            // Both icons get the same tint colour, so add and remove look alike apart from their
            // shape.
            DrawableCompat.setTint(addBookmark, ContextCompat.getColor(this, R.color.color_selector_navigation_item));
            DrawableCompat.setTint(removeBookmark, ContextCompat.getColor(this, R.color.color_selector_navigation_item));
        }
        catch (Exception exception) {
            // Failures are only logged: onCreate goes on, and the icons assigned so far are kept.
            Log.e("ECS_APP", "onCreate: ", exception);
        }

        toggle.syncState();

        relativeLayout = findViewById(R.id.relativeLayout);
        breadcrumbsTextView = findViewById(R.id.textViewBreadcrumbs);

        //*************************************************************
        // Load article contents
        String title = getIntent().getStringExtra("Title");
        // The Title extra may be null; the same value also becomes the bookmark's filename and
        // title.
        setTitle(title);

        String articleTitle = getIntent().getStringExtra("Subtitle");
        textViewHeader.setBackgroundColor(StyleKit.weaverGray);
        textViewHeader.setText(articleTitle);

        // Set up breadcrumbTextView
        if (getIntent().getStringExtra("Breadcrumbs") != null) {
            SetBreadcrumbsText(getIntent().getStringExtra("Breadcrumbs"));
            ShowBreadcrumbs();
        }
        else {
            HideBreadcrumbs();
        }

        // If this extra is null, the replace call below throws a NullPointerException, which the
        // catch logs, leaving the web view without a client or content.
        String articleText = getIntent().getStringExtra("content");

        // set up bookmarking
        bookmark = new ECSBookmark();
        bookmark.filename = title;
        // Both fields are fixed tags stored with the bookmark, the same for every article opened
        // here.
        bookmark.fromViewController = "SA7ViewController";
        bookmark.icon = "EPA80ViewController";

        bookmark.title = title;
        bookmark.subtitle = articleTitle;
        bookmark.breadcrumbs = getIntent().getStringExtra("Breadcrumbs");
        bookmark.content = articleText;

        // Checked only here, so a bookmark change made in another screen is not reflected until
        // this activity is created again.
        isBookmarked = StoredBookmarks.bookmarkExists(bookmark);

        try
        {
            // The template puts the article in a span, styles the body and runs onStartup on load,
            // which sets the body background to white at once and again 2000 ms later; the
            // trailing line breaks pad the end of the page.
            String formatString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=4.0, user-scalable=1\" /><title></title><link href=\'https://s1-govt.westlaw.com/WeblinksStaticContent_50.1.2001/Products/Weblinks/css/core.css\' type=\'text/css\' rel=\'stylesheet\' /><link href=\'https://s1-govt.westlaw.com/WeblinksStaticContent_50.1.2001/Products/Weblinks/css/print.css\' type=\'text/css\' rel=\'stylesheet\' media=\'print\' /><link href=\'https://s1-govt.westlaw.com/WeblinksStaticContent_50.1.2001/Products/Weblinks/css/document.css\' type=\'text/css\' rel=\'stylesheet\' /><style>body{overflow:scroll !important;-webkit-overflow-scrolling:touch !important;backgroundColor:white !important}</style> <script type=\"text/javascript\">function onStartup(){document.body.style.backgroundColor=\"white\";setTimeout(function(){document.body.style.backgroundColor=\"white\";},2000);}</script> </head><body onload=\"onStartup();\"><span id=\"mainContent\">#CONTENT</span> <br/> <br/> <br/> <br/> <br/> <br/> <br/> <br/></body></html>";
            // String.replace makes a single pass, so text inserted from the article is not scanned
            // again; with content "<p>Hi</p>" the span becomes <span
            // id="mainContent"><p>Hi</p></span>.
            String strOut = formatString.replace("#CONTENT", articleText);

            wv1 = findViewById(R.id.webView);
            wv1.setWebViewClient(new MyBrowser());
            wv1.getSettings().setLoadsImagesAutomatically(true);
            // JavaScript must be on for the onStartup handler in the template to run.
            wv1.getSettings().setJavaScriptEnabled(true);
            // Loaded with a base URL, so that "#" and "%" in the article are read as they stand.
            wv1.loadDataWithBaseURL("", strOut, "text/html; charset=utf-8", "UTF-8", "");
        }
        catch (Exception ex) {
            Log.e("ECS_APP", "onCreate- load web view: ", ex);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each matched branch starts MainActivity with the item id as "ViewController" and a fixed
        // title; CLEAR_TOP reuses an existing MainActivity in the task, and NO_ANIMATION together
        // with overridePendingTransition(0,0) removes the transition.
        int id = item.getItemId();

        Intent intent = null;

        if (id == R.id.nav_about) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "About Us");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_regulations) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Regulations");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_subscriptions) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Subscriptions");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_contact) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Contact Us");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_energy) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Energy Compliance Services");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_staff) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "ECS Staff");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_comp) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Compliance Directory");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_thought) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Thought Leadership");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_bookmarks) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Bookmarks");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else if (id == R.id.nav_home) {
            intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }

        // This local shadows the field but finds the same view; the drawer is closed for every id,
        // including ones no branch matches, and returning true marks the item as selected.
        DrawerLayout  drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Client for the article view: it keeps the page from following links and resets the scroll
     * once loading ends.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the requested URL, so tapping a link in
            // the article does nothing.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Scrolls to the top of the page whenever a load finishes.
            view.scrollTo(0,0);
        }
    }

    /**
     * Removes the view from whatever parent holds it; the view must have a parent, since a null
     * parent here throws a NullPointerException.
     */
    public void HideBreadcrumbs() {
        ((ViewManager)this.breadcrumbsTextView.getParent()).removeView(this.breadcrumbsTextView);
    }

    public void ShowBreadcrumbs() {
        // Detaching first is needed because addView throws an IllegalStateException when the child
        // still has a parent.
        HideBreadcrumbs();
        this.relativeLayout.addView(this.breadcrumbsTextView);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The single item added here sits at index 0, which is why getItem(0) is used everywhere
        // to reach it.
        menu.add("Bookmark");
        // Kept so that SetBookmarkIcon can swap the icon after later taps.
        _menu = menu;

        if (isBookmarked) {
            _menu.getItem(0).setIcon(removeBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else {
            _menu.getItem(0).setIcon(addBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // When not yet bookmarked, saving waits for OK in a naming dialog; when already
        // bookmarked, the bookmark is removed at once with no dialog.
        if (!isBookmarked) {
            final EditText txtCustomName = new EditText(this);
            // The hint shows the article title as the default name; the hint is not text, so
            // leaving the field empty returns an empty string.
            txtCustomName.setHint(bookmark.title);

            new AlertDialog.Builder(this)
                    .setTitle("Bookmark Name")
                    .setMessage("Saving Bookmark with name:")
                    .setView(txtCustomName)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String name = txtCustomName.getText().toString();

                            // An empty entry leaves customName as it was, so the bookmark keeps
                            // its default naming.
                            if (name.length() > 0) {
                                bookmark.customName = name;
                            }

                            StoredBookmarks.addBookmark(bookmark);
                            // If the home activity is showing the bookmarks list, it is reloaded
                            // so the list includes the new entry; MainActivity.homeActivity must
                            // be non-null here.
                            if (MainActivity.homeActivity.currentViewController.equals("BookmarksViewController")) {
                                MainActivity.homeActivity.SetNewViewController("BookmarksViewController");
                            }

                            // The flag flips only after the add call, so Cancel leaves the state
                            // and icon unchanged.
                            isBookmarked = !isBookmarked;

                            Toast.makeText(getApplicationContext(), "This article was added to your bookmarks.", Toast.LENGTH_SHORT).show();

                            // Update icon
                            SetBookmarkIcon();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing
                        }
                    })
                    .show();
        }
        else {
            StoredBookmarks.removeBookmark(bookmark);

            // Same refresh as after adding, so an open bookmarks list drops the removed entry.
            if (MainActivity.homeActivity.currentViewController.equals("BookmarksViewController")) {
                MainActivity.homeActivity.SetNewViewController("BookmarksViewController");
            }

            isBookmarked = !isBookmarked;
            Toast.makeText(getApplicationContext(), "This article was removed from your bookmarks.", Toast.LENGTH_SHORT).show();

            // Update icon
            SetBookmarkIcon();
        }

        // Returns true for any item, since the bookmark entry is the only one this menu adds.
        return true;
    }

    /**
     * Repeats the icon choice from onCreateOptionsMenu so that the action bar matches isBookmarked
     * after each toggle.
     */
    public void SetBookmarkIcon() {
        if (isBookmarked) {
            _menu.getItem(0).setIcon(removeBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else {
            _menu.getItem(0).setIcon(addBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Sets the text only; whether the view is in the layout is decided by ShowBreadcrumbs and
     * HideBreadcrumbs.
     */
    public void SetBreadcrumbsText(String breadcrumbs) {
        breadcrumbsTextView.setText(breadcrumbs);
    }
}
