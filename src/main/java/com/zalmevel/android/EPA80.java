/*
 * Shows one HTML article passed in through Intent extras, with breadcrumbs, a navigation drawer
 * and a bookmark toggle in the toolbar. onCreate reads the Breadcrumbs, Title and content extras,
 * builds the ECSBookmark describing this article and asks StoredBookmarks whether it is already
 * saved. onCreateOptionsMenu then picks the add or remove icon from that isBookmarked flag.
 * onOptionsItemSelected adds the bookmark after a naming dialog, or removes it, flips the flag and
 * calls SetBookmarkIcon, which needs the menu saved by onCreateOptionsMenu. Drawer choices restart
 * MainActivity with the chosen section's id and title.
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
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewManager;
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

/* Controller for EPA80 */
public class EPA80 extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer = null;
    private RelativeLayout relativeLayout = null;
    private TextView breadcrumbsTextView = null;
    /**
     * Saved by onCreateOptionsMenu; SetBookmarkIcon reads item 0 from it, so it must not run
     * before the menu exists.
     */
    private Menu _menu = null;
    /**
     * Set from StoredBookmarks in onCreate and flipped right after each add or remove call, so it
     * drives both the icon and which action the next tap takes.
     */
    private Boolean isBookmarked = false;
    /**
     * Built once in onCreate and reused for both adding and removing, so a customName set on it
     * persists for the life of this activity.
     */
    private ECSBookmark bookmark = null;
    /**
     * Both icons are decoded from assets in onCreate and stay null if loading throws before they
     * are assigned.
     */
    private Drawable addBookmark = null;
    private Drawable removeBookmark = null;
    private TextView textViewHeader = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epa80);

        //Initialize the view and contents
        TextView textViewEPA80 = findViewById(R.id.textViewEPA80);

        //Toolbar for Sliding navigation items menu
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textViewHeader = findViewById(R.id.textViewHeader);

        // Initialize navigation view
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer; syncState later in onCreate
        // matches the icon to the drawer's current open state.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        //Initialized drawable Images for Bookmark state
        try (InputStream addStream = getAssets().open("bookmark_add.png");
             InputStream removeStream = getAssets().open("bookmark_remove.png")) {
            Bitmap bmpAdd = BitmapFactory.decodeStream(addStream);
            bmpAdd.setDensity(100);
            addBookmark = new BitmapDrawable(bmpAdd);

            Bitmap bmpRemove = BitmapFactory.decodeStream(removeStream);
            bmpRemove.setDensity(100);
            removeBookmark = new BitmapDrawable(bmpRemove);

            // Both icons get the same tint, resolved once from the color resource.
            DrawableCompat.setTint(addBookmark, ContextCompat.getColor(EPA80.this, R.color.color_selector_navigation_item));
            DrawableCompat.setTint(removeBookmark, ContextCompat.getColor(EPA80.this, R.color.color_selector_navigation_item));

        } catch (Exception e) {
        }


        toggle.syncState();

        //Initialize breadcrumbs
        relativeLayout = findViewById(R.id.relativeLayout);
        breadcrumbsTextView = findViewById(R.id.textViewBreadcrumbs);

        // The default "" makes bookmark.breadcrumbs empty rather than null when no Breadcrumbs
        // extra arrives. title stays null in that case, so the bookmark's subtitle is null.
        String getBreadcrumbs = "";
        String title = null;

        //Set breadcrumbs
        if (getIntent().getStringExtra("Breadcrumbs") != null) {
            String breadcrumbs = getIntent().getStringExtra("Breadcrumbs");
            getBreadcrumbs = breadcrumbs;
            SetBreadcrumbsText(breadcrumbs);
            ShowBreadcrumbs();
            textViewHeader.setBackgroundColor(StyleKit.weaverGray);
            // The breadcrumbs need at least one " / " separator, or arr[1] throws. For "Home /
            // EPA80 / Part A" the split gives three parts, and the header shows "EPA80".
            String[] arr = breadcrumbs.split(" / ");
            title = arr[1];
            textViewHeader.setText(title);
        } else {
            HideBreadcrumbs();
        }
        //Retrieve the Main HTML from bundle
        String getHtml = getIntent().getStringExtra("content");

        if (getIntent().getStringExtra("Title") != null) {
            setTitle(getIntent().getStringExtra("Title"));
        }

        //Bookmark fields
        bookmark = new ECSBookmark();
        // filename and title both come from the Title extra. For two bookmarks made here, equal
        // titles therefore imply equal filenames, and ECSBookmark.equals reduces to the title and
        // controller checks. address is left at "".
        bookmark.filename = getIntent().getStringExtra("Title");
        bookmark.fromViewController = "EPA80ViewController";
        bookmark.icon = "EPA80ViewController";
        bookmark.title = getIntent().getStringExtra("Title");
        bookmark.subtitle = title;
        bookmark.breadcrumbs = getBreadcrumbs;
        bookmark.content = getHtml;

        // Computed before the options menu is built, so onCreateOptionsMenu can show the right
        // icon on first display.
        isBookmarked = StoredBookmarks.bookmarkExists(bookmark);
        //Set the text in TextView from String
        textViewEPA80.setText(Html.fromHtml(getHtml));
    }

    //Navigational bar
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch sends the menu item id itself as the ViewController extra, with a section
        // title, so MainActivity must interpret these R.id values. FLAG_ACTIVITY_CLEAR_TOP
        // finishes the activities above an existing MainActivity in the task, this one included.
        if (id == R.id.nav_about) {

            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "About Us");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Both flags are sent; the zero transition below removes the animation too.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_regulations) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "Regulations");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_subscriptions) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "Subscriptions");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_contact) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "Contact Us");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_energy) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "Energy Compliance Services");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_staff) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "ECS Staff");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_comp) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "Compliance Directory");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_thought) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "Thought Leadership");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_bookmarks) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.putExtra("ViewController", id);
            i.putExtra("Title", "Bookmarks");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_home) {
            Intent i = new Intent(MainActivity.appContext, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        }

        // This looks the drawer up again instead of using the field; both refer to
        // R.id.drawer_layout. Unmatched ids still close the drawer and are reported as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * The view must currently have a parent. After one removal getParent() returns null, so a
     * second call throws.
     */
    public void HideBreadcrumbs() {
        ((ViewManager) breadcrumbsTextView.getParent()).removeView(breadcrumbsTextView);
    }

    /**
     * The view is detached first because addView throws when a child already has a parent. As a
     * result, this too works only while the view is still attached.
     */
    public void ShowBreadcrumbs() {
        HideBreadcrumbs();
        relativeLayout.addView(breadcrumbsTextView);
    }


    /**
     * Only one item is added, so index 0 is always it. Both branches keep it always visible and
     * differ only in the icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // add the text Bookmark to the menu bar as menu item
        menu.add("Bookmark");
        _menu = menu;
        if (isBookmarked == true) {
            _menu.getItem(0).setIcon(removeBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            _menu.getItem(0).setIcon(addBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The selected item isn't checked; every selection toggles the bookmark based on the
        // current flag.
        if (isBookmarked == false) {
            // A new field is created for each tap. Its hint shows the title, but an empty entry
            // leaves customName as it was: "" on the first add, but the earlier name after a
            // remove and re-add.
            final EditText txtCustomName = new EditText(this);
            txtCustomName.setHint(bookmark.title);


            new AlertDialog.Builder(this)
                    .setTitle("Bookmark Name")
                    .setMessage("Saving Bookmark with name:")
                    .setView(txtCustomName)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String customName = txtCustomName.getText().toString();
                            if (customName.length() > 0) {
                                bookmark.customName = customName;
                            }
                            StoredBookmarks.addBookmark(bookmark);
                            // This refreshes MainActivity's list when it is currently showing
                            // bookmarks. It relies on the static homeActivity being set.
                            if (MainActivity.homeActivity.currentViewController.equals("BookmarksViewController")) {
                                MainActivity.homeActivity.SetNewViewController("BookmarksViewController");
                            }
                            // The flag and icon change only inside OK, so Cancel leaves both
                            // untouched and nothing is stored.
                            isBookmarked = !isBookmarked;
                            Toast.makeText(getApplicationContext(), "This article was added to your bookmarks.", Toast.LENGTH_SHORT).show();
                            SetBookmarkIcon();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //cancelled
                        }
                    }).show();


        } else {
            // Removal happens at once, without a dialog, and refreshes the bookmarks list in the
            // same way as adding.
            StoredBookmarks.removeBookmark(bookmark);
            if (MainActivity.homeActivity.currentViewController.equals("BookmarksViewController")) {
                MainActivity.homeActivity.SetNewViewController("BookmarksViewController");
            }
            isBookmarked = !isBookmarked;
            Toast.makeText(getApplicationContext(), "This article was removed from your bookmarks.", Toast.LENGTH_SHORT).show();
            SetBookmarkIcon();
        }

        return true;
    }

    //Change the state of Bookmark icon
    public void SetBookmarkIcon() {
        if (isBookmarked) {
            _menu.getItem(0).setIcon(removeBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            _menu.getItem(0).setIcon(addBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    // Method to set the breadcrumbs text
    public void SetBreadcrumbsText(String breadcrumbs) {
        // This only sets the text; attaching or detaching the view is left to ShowBreadcrumbs and
        // HideBreadcrumbs.
        breadcrumbsTextView.setText(breadcrumbs);
    }

}
