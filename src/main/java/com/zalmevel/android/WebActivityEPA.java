/*
 * Shows one PDF article that is downloaded from Firebase Storage, and lets the user bookmark it
 * from the action bar. onCreate sets up the toolbar and drawer, loads the bookmark icons and reads
 * the articleFileName, Title and Breadcrumbs extras. It then builds an ECSBookmark, asks
 * StoredBookmarks whether it is already saved, and starts an asynchronous download whose success
 * callback loads the file into the PDFView. The isBookmarked flag is shared by onCreate, the
 * options-menu callbacks and SetBookmarkIcon, and the saved _menu must exist before the icon can
 * change. Drawer selections reopen MainActivity, and onDestroy deletes the downloaded temporary
 * file.
 */
package com.zalmevel.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.InputStream;

/**
 * Implements the navigation listener so that taps on drawer items reach onNavigationItemSelected
 * through the registration in onCreate.
 */
public class WebActivityEPA extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Removed from its parent and added back to relativeLayout by HideBreadcrumbs and
     * ShowBreadcrumbs, so its parent changes at runtime.
     */
    public TextView breadcrumbsTextView = null;
    public RelativeLayout relativeLayout = null;
    private DrawerLayout drawer = null;
    private Menu _menu = null;
    /**
     * Starts false and is then set from StoredBookmarks in onCreate. It is flipped once for each
     * confirmed add or remove, and onCreateOptionsMenu and SetBookmarkIcon read it to choose the
     * icon.
     */
    private Boolean isBookmarked = false;
    /**
     * Built once in onCreate from the intent extras. The same instance is passed to both
     * addBookmark and removeBookmark, so those calls see identical field values.
     */
    private ECSBookmark bookmark = null;
    private TextView textViewHeader = null;
    /**
     * Both icons stay null if loading the assets fails, and the menu item then gets a null icon.
     */
    private Drawable addBookmark = null;

    private Drawable removeBookmark = null;


    /**
     * Root reference of the default storage bucket, and the parent of the child path built in
     * onCreate.
     */
    private StorageReference mStorageRef;
    // The downloaded copy of the article, deleted when the screen closes.
    private File pdfFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_epa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        textViewHeader = findViewById(R.id.textViewHeader);

        NavigationView navigation = findViewById(R.id.nav_view);
        navigation.setNavigationItemSelectedListener(this);
        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registers the toggle so that drawer open and close events update the toolbar's drawer
        // indicator.
        drawer.setDrawerListener(toggle);
        // Aligns the indicator with the drawer's current state, which must happen after the
        // listener is attached.
        toggle.syncState();

        //set the add/remove bookmarks icons
        try (InputStream addStream = getAssets().open("bookmark_add.png");
             InputStream removeStream = getAssets().open("bookmark_remove.png"))
        {
            //attempt to load icons
            Bitmap bmp1;
            // BitmapFactory.decodeStream returns null when the data cannot be decoded. The
            // following setDensity call would then throw, the empty catch would swallow it, and
            // the icons would remain null.
            bmp1 = BitmapFactory.decodeStream(addStream);
            // Tags the bitmap as 100 dpi, so it is scaled against the screen density when drawn
            // rather than treated as native pixels.
            bmp1.setDensity(100);
            this.addBookmark = new BitmapDrawable(bmp1);
            Bitmap bmp2;
            bmp2 = BitmapFactory.decodeStream(removeStream);
            bmp2.setDensity(100);
            this.removeBookmark = new BitmapDrawable(bmp2);

            // Both icons get the same tint, so they differ only in shape.
            DrawableCompat.setTint(addBookmark, ContextCompat.getColor(this, R.color.color_selector_navigation_item));
            DrawableCompat.setTint(removeBookmark, ContextCompat.getColor(this, R.color.color_selector_navigation_item));

        }
        catch (Exception exc)
        {
        }

        //get the filename
        final String fileName = this.getIntent().getStringExtra("articleFileName");
        // The activity title changes only when a Title extra is supplied, and the same extra later
        // becomes the bookmark title.
        if(this.getIntent().getStringExtra("Title") != null) {
            this.setTitle(this.getIntent().getStringExtra("Title"));
        }

        relativeLayout = this.findViewById(R.id.relativeLayout);
        breadcrumbsTextView = this.findViewById(R.id.textViewBreadcrumbs);
        String subtitle = null;
        // The Breadcrumbs extra must contain at least one " / " separator, otherwise index [1]
        // below throws. For example, "Regulations / Part 79 / Section 2" gives the subtitle "Part
        // 79".
        if(this.getIntent().getStringExtra("Breadcrumbs") != null) {
            this.SetBreadcrumbsText(this.getIntent().getStringExtra("Breadcrumbs"));
            this.ShowBreadcrumbs();
            textViewHeader.setBackgroundColor(StyleKit.weaverGray);
            subtitle = this.getIntent().getStringExtra("Breadcrumbs").split(" / ")[1];
            textViewHeader.setText(subtitle);
        }
        else {
            // With no breadcrumbs the view is detached, which also leaves subtitle null.
            this.HideBreadcrumbs();
        }

        //instantiate the Firebase Storage object so we can reference the correct file to download
        mStorageRef = FirebaseStorage.getInstance().getReference();
        //set the child file reference
        final StorageReference fileRef = mStorageRef.child("Part80Title79/" + fileName);

        //instantiate the ECSBookmark that describes this article
        this.bookmark = new ECSBookmark();
        //set the values for the bookmark information
        this.bookmark.address = fileName;
        this.bookmark.filename = fileName;
        this.bookmark.fromViewController = "EPA79ViewController";
        this.bookmark.icon = "EPA79ViewController";
        // Null when the Breadcrumbs extra is absent. The address and filename fields above both
        // hold the raw article file name.
        this.bookmark.subtitle = subtitle;
        this.bookmark.title = this.getIntent().getStringExtra("Title");
        this.bookmark.breadcrumbs = this.getIntent().getStringExtra("Breadcrumbs");

        //check if the bookmark exists
        this.isBookmarked = StoredBookmarks.bookmarkExists(this.bookmark);

        //get the pdf viewer
        final PDFView pdfView = findViewById(R.id.webViewEPA);
        //load the file from firebase storage into a temporary file, then set up the pdf viewer to load that file in after it downloads
        try {
            // File.createTempFile needs a prefix of at least three characters, so a shorter or
            // null fileName throws. The empty catch below then leaves the viewer blank, and
            // pdfFile stays null.
            final File localFile = File.createTempFile(fileName, ".pdf");
            // Stored before the download starts, so onDestroy removes the file even if the
            // download never finishes.
            pdfFile = localFile;
            // getFile runs asynchronously and its listeners fire after onCreate has returned. The
            // viewer is only given the file once it is fully written.
            fileRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Rendering starts inside the success callback, so PDFView never opens a
                    // partly downloaded file.
                    pdfView.fromFile(localFile).onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                            //zoom in on the center of the page once it is first rendered
                            pdfView.zoomCenteredTo(1.5f, new PointF(pageWidth/2, pageHeight/2));
                        }
                    }).load();
                }
            }).addOnFailureListener(new OnFailureListener() {
                // A failed download is ignored, which leaves the PDF view empty without any
                // message to the user.
                @Override
                public void onFailure(Exception exception) {
                }
            });
        }
        catch(Exception exc) {
        }
    }

    @Override
    protected void onDestroy() {
        // pdfFile is null only when createTempFile threw in onCreate.
        if (pdfFile != null) {
            pdfFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every matched case reopens MainActivity using the static MainActivity.appContext. Except
        // for home, each case passes the menu id as ViewController and a display Title. CLEAR_TOP
        // brings an existing MainActivity forward and finishes the activities above it, this one
        // included. NO_ANIMATION together with overridePendingTransition(0, 0) suppresses the
        // transition.
        switch(id){
            case R.id.nav_home:
                // Home passes no extras, so MainActivity receives neither a ViewController nor a
                // Title.
                Intent intentHOME = new Intent(MainActivity.appContext, MainActivity.class);
                intentHOME.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentHOME.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentHOME);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_about:
                Intent intentA = new Intent(MainActivity.appContext, MainActivity.class);
                intentA.putExtra("ViewController", id);
                intentA.putExtra("Title", "About Us");
                intentA.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentA);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_regulations:
                Intent intentR = new Intent(MainActivity.appContext, MainActivity.class);
                intentR.putExtra("ViewController", id);
                intentR.putExtra("Title", "Regulations");
                intentR.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentR.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentR);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_subscriptions:
                Intent intentB = new Intent(MainActivity.appContext, MainActivity.class);
                intentB.putExtra("ViewController", id);
                intentB.putExtra("Title", "Subscriptions");
                intentB.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentB.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentB);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_contact:
                Intent intentC = new Intent(MainActivity.appContext, MainActivity.class);
                intentC.putExtra("ViewController", id);
                intentC.putExtra("Title", "Contact Us");
                intentC.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentC);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_energy:
                Intent intentD = new Intent(MainActivity.appContext, MainActivity.class);
                intentD.putExtra("ViewController", id);
                intentD.putExtra("Title", "Energy Compliance Services");
                intentD.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentD.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentD);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_staff:
                Intent intentE = new Intent(MainActivity.appContext, MainActivity.class);
                intentE.putExtra("ViewController", id);
                intentE.putExtra("Title", "ECS Staff");
                intentE.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentE.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentE);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_comp:
                Intent intentF = new Intent(MainActivity.appContext, MainActivity.class);
                intentF.putExtra("ViewController", id);
                intentF.putExtra("Title", "Compliance Directory");
                intentF.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentF.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentF);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_thought:
                Intent intentG = new Intent(MainActivity.appContext, MainActivity.class);
                intentG.putExtra("ViewController", id);
                intentG.putExtra("Title", "Thought Leadership");
                intentG.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentG.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentG);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.nav_bookmarks:
                Intent intentH = new Intent(MainActivity.appContext, MainActivity.class);
                intentH.putExtra("ViewController",id);
                intentH.putExtra("Title","Bookmarks");
                intentH.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentH.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentH);
                this.overridePendingTransition(0,0);
                break;
        }

        // The drawer closes after any selection, including ids that match no case. Returning true
        // marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Requires the view to be attached, because getParent() returns null once it has been removed
     * and the cast call would then fail.
     */
    public void HideBreadcrumbs(){
        ((ViewManager) breadcrumbsTextView.getParent()).removeView(breadcrumbsTextView);
    }
    public void ShowBreadcrumbs(){
        // The view is detached first because addView throws if the child already has a parent. The
        // view is therefore moved, not duplicated.
        HideBreadcrumbs();
        relativeLayout.addView(breadcrumbsTextView);
    }
    public void SetBreadcrumbsText(String txt){
        breadcrumbsTextView.setText(txt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The bookmark is the only item added here, so index 0 refers to it everywhere below. The
        // menu is kept so SetBookmarkIcon can update it later.
        menu.add("Bookmark");
        _menu = menu;

        // Uses the same icon rule as SetBookmarkIcon, picking the remove icon when the article is
        // already saved.
        if(this.isBookmarked) {
            _menu.getItem(0).setIcon(this.removeBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else {
            _menu.getItem(0).setIcon(this.addBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    /**
     * The item id is never checked, so any item delivered here is treated as the bookmark toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //this will toggle whether the bookmark icon is marked or not and will show a message to the user
        String toastMessage = "";
        // Adding goes through a dialog, and nothing changes until OK is pressed. Cancel leaves
        // isBookmarked, the stored bookmarks and the icon as they were.
        if(!this.isBookmarked) {
            //added to bookmark
            final EditText txtCustomName = new EditText(this);
            // The title is shown only as a hint. Leaving the field empty keeps customName unset,
            // so the bookmark is saved under its default name.
            txtCustomName.setHint(bookmark.title);
            new AlertDialog.Builder(this)
                    .setTitle("Bookmark Name")
                    .setMessage("Saving Bookmark with name:")
                    .setView(txtCustomName)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String editTextValue = txtCustomName.getText().toString();
                            if(editTextValue.length() > 0){
                                bookmark.customName = editTextValue;
                            }
                            StoredBookmarks.addBookmark(bookmark);
                            //refresh the bookmarks view if it is the current one
                            if(MainActivity.homeActivity.currentViewController.equals("BookmarksViewController")){
                                MainActivity.homeActivity.SetNewViewController("BookmarksViewController");
                            }
                            // Flipped here, inside the callback, because the method has already
                            // returned true without touching the state.
                            isBookmarked = !isBookmarked;
                            Toast.makeText(getApplicationContext(), "This article was added to your bookmarks.", Toast.LENGTH_SHORT).show();
                            SetBookmarkIcon();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .show();
            //the dialog's OK button updates the state itself
            return true;
        }
        else {
            //removed from bookmark
            StoredBookmarks.removeBookmark(this.bookmark);
            // Removal takes effect immediately, without a confirmation dialog, and then falls
            // through to the shared refresh, flip and toast steps.
            toastMessage = "This article was removed from your bookmarks.";
        }

        //refresh the bookmarks view if it is the current one
        if(MainActivity.homeActivity.currentViewController.equals("BookmarksViewController")){
            MainActivity.homeActivity.SetNewViewController("BookmarksViewController");
        }

        // After a removal this changes true to false, matching what StoredBookmarks now holds.
        this.isBookmarked = !this.isBookmarked;

        //create a toast to alert the user of this change
        Context context = getApplicationContext();

        // A duration of 0 is the value of Toast.LENGTH_SHORT.
        Toast toast = Toast.makeText(context, toastMessage, 0);
        toast.show();

        SetBookmarkIcon();

        return true;
    }

    /**
     * Depends on _menu being set by onCreateOptionsMenu, and it assumes item 0 is the bookmark
     * item.
     */
    public void SetBookmarkIcon(){
        if(this.isBookmarked) {
            _menu.getItem(0).setIcon(this.removeBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else {
            _menu.getItem(0).setIcon(this.addBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

}
