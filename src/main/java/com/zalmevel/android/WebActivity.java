package com.zalmevel.android;

import android.app.AlertDialog;
import android.content.Context;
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

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * This activity shows one article, either from a URL or as an HTML file from Firebase Storage. It
 * adds a bookmark toggle to the action bar and the shared navigation drawer.
 */
public class WebActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private StorageReference mStorageRef; // Firebase Storage

    private Menu _menu = null;
    /**
     * This flag mirrors whether the current bookmark is in StoredBookmarks and decides which way
     * the action toggles.
     */
    private Boolean isBookmarked = false;
    private ECSBookmark bookmark = null;
    public TextView breadcrumbsTextView = null;
    public RelativeLayout relativeLayout = null;

    private DrawerLayout drawer = null;
    private Drawable addBookmark = null;
    private Drawable removeBookmark = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // StoredBookmarks must be initialized before bookmarkExists is called below.
        StoredBookmarks.Initialize();

        // These extras come from the launching screen, and any of them may be absent.
        String fileName = getIntent().getStringExtra("fileName");
        String address = getIntent().getStringExtra("address");
        String title = getIntent().getStringExtra("title");
        String fromViewController = getIntent().getStringExtra("fromViewController");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // If loading either asset fails, the remaining bookmark drawables stay null and the
        // failure is not reported.
        try (InputStream addStream = getAssets().open("bookmark_add.png");
             InputStream removeStream = getAssets().open("bookmark_remove.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(addStream);
            // The density set here determines how the icon is scaled when it is drawn.
            bitmap.setDensity(100);
            addBookmark = new BitmapDrawable(bitmap);

            bitmap = BitmapFactory.decodeStream(removeStream);
            bitmap.setDensity(100);
            removeBookmark = new BitmapDrawable(bitmap);

            // Both icons take the same tint so that add and remove look alike apart from the
            // shape.
            DrawableCompat.setTint(addBookmark, ContextCompat.getColor(this, R.color.color_selector_navigation_item));
            DrawableCompat.setTint(removeBookmark, ContextCompat.getColor(this, R.color.color_selector_navigation_item));
        } catch (Exception e) {
        }

        relativeLayout = findViewById(R.id.relativeLayout);
        breadcrumbsTextView = findViewById(R.id.textViewBreadcrumbs);

        if(getIntent().getStringExtra("Breadcrumbs") != null) {
            SetBreadcrumbsText(getIntent().getStringExtra("Breadcrumbs"));
            ShowBreadcrumbs();
        } else {
            HideBreadcrumbs();
        }

        setTitle(title);

        mStorageRef = FirebaseStorage.getInstance().getReference(); // Get reference to Firebase Storage

        String breadcrumbsExtra = getIntent().getStringExtra("Breadcrumbs");
        // The Breadcrumbs extra is a path joined by " / ", and the bookmark subtitle is its last
        // segment. For example, "Services / Energy / Audits" gives "Audits". Without the extra, a
        // one-element array keeps the last-index lookup from failing.
        String breadcrumbs[] = breadcrumbsExtra != null ? breadcrumbsExtra.split(" / ") : new String[] {""};

        // This bookmark record describes the current article. bookmarkExists, addBookmark and
        // removeBookmark all take this same object.
        bookmark = new ECSBookmark();
        bookmark.address = address;
        bookmark.filename = fileName;
        bookmark.fromViewController = fromViewController;
        // The icon is taken from the calling view controller name.
        bookmark.icon = fromViewController;
        bookmark.title = title;
        bookmark.subtitle = breadcrumbs[breadcrumbs.length - 1];
        bookmark.breadcrumbs = getIntent().getStringExtra("Breadcrumbs");
        // This is computed before the options menu is built, because onCreateOptionsMenu picks the
        // initial icon from it.
        isBookmarked = StoredBookmarks.bookmarkExists(bookmark);

        StorageReference reference = mStorageRef.child("ThoughLeadership/" + fileName + ".html");

        final WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());

        // A non-empty address is loaded directly. Otherwise the page is fetched from Firebase
        // Storage by file name.
        if(address != null && !address.equals("")) {
            webView.loadUrl(address);
        } else {
            try {
                // The temp file name uses fileName as its prefix. A prefix shorter than three
                // characters, or a null one, makes createTempFile throw, and the catch below only
                // logs it, leaving the page blank.
                final File localFile = File.createTempFile(fileName, "html");

                // Firebase task listeners run on the main thread by default, which is why the
                // WebView can be touched directly in the callbacks.
                reference.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // Successfully downloaded data to local file

                                StringBuilder text = new StringBuilder();

                                try {
                                    BufferedReader br = new BufferedReader(new FileReader(localFile));

                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        text.append(line).append('\n');
                                    }

                                    br.close();
                                    localFile.delete();

                                    // The HTML is loaded as a string with an empty base URL,
                                    // declared as UTF-8.
                                    webView.loadDataWithBaseURL("", text.toString(), "text/html; charset=utf-8", "UTF-8", "");
                                } catch (IOException e) {
                                    Log.e("ecs", "load html file : " + e.toString());
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Handle failed download
                        Log.e("ecs", "load html file onFailure: " + exception.toString());
                    }
                });
            } catch (Exception e){
                Log.e("ecs", "load html file: " + e.toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Bookmark");

        // The menu is kept for SetBookmarkIcon, which always uses item 0 as the bookmark action.
        // Until this runs, _menu is null.
        _menu = menu;
        if(isBookmarked) {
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

        Context context = getApplicationContext();

        String message = "";

        // Adding a bookmark goes through a dialog and returns at once. The state change, the toast
        // and the icon update all happen in the OK handler, so Cancel leaves everything untouched.
        if(!isBookmarked) {

            // This pops up the dialog window for entering a custom bookmark name.
            final EditText txtCustomName = new EditText(this);
            txtCustomName.setHint(bookmark.title);

            // Define the message and positive and negative responses for the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Bookmark Name")
                    .setMessage("Saving Bookmark with name:")
                    .setView(txtCustomName)
                    // Define the button for the positive response.
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    String customName = txtCustomName.getText().toString();
                                    // An empty entry leaves customName as it was, so the title
                                    // shown as the hint is used.
                                    if(customName.length() > 0) {
                                        bookmark.customName = customName;
                                    }
                                    StoredBookmarks.addBookmark(bookmark);
                                    // When the home activity is showing the bookmarks list, it is
                                    // reset so the list reflects the change.
                                    if(MainActivity.homeActivity.currentViewController.equals("BookmarksViewController")) {
                                        MainActivity.homeActivity.SetNewViewController("BookmarksViewController");
                                    }
                                    // The flag is flipped before SetBookmarkIcon so that the icon
                                    // shows the new state.
                                    isBookmarked = !isBookmarked;
                                    Toast.makeText(getApplicationContext(), "This article was added to your bookmarks.", Toast.LENGTH_SHORT).show();
                                    SetBookmarkIcon();
                                }
                            })
                    // This defines the button for the negative response.
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();

            // The dialog's OK button updates the bookmark state.
            return true;
        } else {
            // The removal path falls through to the shared refresh, toggle, toast and icon code
            // below.
            StoredBookmarks.removeBookmark(bookmark);
            message = "This article was removed from your bookmarks.";
        }

        if(MainActivity.homeActivity.currentViewController.equals("BookmarksViewController")) {
            MainActivity.homeActivity.SetNewViewController("BookmarksViewController");
        }

        // The flip must come before SetBookmarkIcon so that the icon matches the stored state.
        isBookmarked = !isBookmarked;

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        SetBookmarkIcon();

        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer entry reopens MainActivity, passing the selected item id as ViewController
        // along with a title.
        if (id == R.id.nav_about) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "About Us");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        } else if (id == R.id.nav_regulations) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Regulations");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0);
        } else if (id == R.id.nav_subscriptions) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Subscriptions");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        } else if (id == R.id.nav_contact) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Contact Us");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        } else if (id == R.id.nav_energy) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Energy Compliance Services");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        } else if (id == R.id.nav_staff) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "ECS Staff");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        } else if (id == R.id.nav_comp) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Compliance Directory");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        } else if (id == R.id.nav_thought) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Thought Leadership");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        } else if (id == R.id.nav_bookmarks) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Bookmarks");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        } else if (id == R.id.nav_home) {
            // No value is forwarded for the ViewController extra.
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the history stack...
            startActivity(intent);
            overridePendingTransition( 0, 0); // Getting rid of the annoying transition which is very, very, very, very, very, very, very, very, very, very, very, very, very, very, very, very annoying.
        }

        // The drawer is closed after every selection, including ids that match no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The view must currently have a parent. Once it has been detached, getParent returns null and
     * the cast call fails.
     */
    public void HideBreadcrumbs() {
        ((ViewManager)breadcrumbsTextView.getParent()).removeView(breadcrumbsTextView);
    }

    /**
     * The view is detached first because a view can have only one parent. It is then appended as
     * the last child of relativeLayout.
     */
    public void ShowBreadcrumbs() {
        HideBreadcrumbs();
        relativeLayout.addView(breadcrumbsTextView);
    }

    /**
     * Call this only after onCreateOptionsMenu has set _menu. The item shown must match
     * isBookmarked: remove when it is bookmarked, add when it is not.
     */
    public void SetBookmarkIcon() {
        if(isBookmarked) {
            _menu.getItem(0).setIcon(removeBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            _menu.getItem(0).setIcon(addBookmark);
            _menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    public void SetBreadcrumbsText(String breadcrumbsString) {
        breadcrumbsTextView.setText(breadcrumbsString);
    }

}
