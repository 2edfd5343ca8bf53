/*
 * Shows an HTML change listing passed in the intent's "content" extra inside a WebView, wrapped in
 * a page whose styles paint diff_insert elements green and diff_delete elements red. onCreate sets
 * up the toolbar and navigation drawer. It then either shows a breadcrumb trail and a header taken
 * from the trail's second segment, or removes the breadcrumb view from the layout. Drawer choices
 * start MainActivity the same way the staff bio screen does, and the options menu is suppressed.
 */
package com.zalmevel.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class UpdatesActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer = null;
    private RelativeLayout relativeLayout = null;
    /**
     * Starts attached inside the layout; HideBreadcrumbs detaches it and ShowBreadcrumbs puts it
     * back into relativeLayout.
     */
    private TextView breadcrumbsTextView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updates);
        WebView webview = findViewById(R.id.webView);

        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // being handed to another app.
        webview.setWebViewClient(new WebViewClient());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // textViewHeader is declared at the end of the class and must be assigned here, before the
        // breadcrumb branch writes to it.
        textViewHeader = findViewById(R.id.textViewHeader);


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        this.drawer = drawer;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        relativeLayout = findViewById(R.id.relativeLayout);
        breadcrumbsTextView = findViewById(R.id.textViewBreadcrumbs);

        // Breadcrumbs must have at least two parts separated by " / " with the spaces, because
        // index 1 is read. For "Home / Updates / Item" the header becomes "Updates".
        // "Home/Updates" has no spaced separator, yields one part and throws
        // ArrayIndexOutOfBoundsException.
        if(getIntent().getStringExtra("Breadcrumbs") != null){
            String breadcrumbs = getIntent().getStringExtra("Breadcrumbs");
            SetBreadcrumbsText(breadcrumbs);
            ShowBreadcrumbs();

            textViewHeader.setBackgroundColor(StyleKit.weaverGray);

            String[] seperated = breadcrumbs.split(" / ");

            String headerText = seperated[1];//gets the second item, the title of this page

            textViewHeader.setText(headerText);
        } else {
            // With no breadcrumbs the view is removed from the hierarchy, not merely hidden.
            HideBreadcrumbs();
        }


        // content is required, because it is appended with toString below and a missing extra
        // throws before the page loads.
        String content = getIntent().getStringExtra("content");

        if(getIntent().getStringExtra("Title") != null){
            this.setTitle(getIntent().getStringExtra("Title"));
        }

        // Each diff class gets white text on a coloured background. Inserts are styled on a, span
        // and div elements, deletes only on a and span.
        StringBuilder s1 = new StringBuilder("<html><head>");
        s1.append("<style>");
        s1.append("a.diff_insert{background-color:green;color:white}");
        s1.append("span.diff_insert{background-color:green;color:white}");
        s1.append("div.diff_insert{background-color:green;color:white}");
        s1.append("span.diff_delete{background-color:red;color:white}");
        s1.append("a.diff_delete{background-color:red;color:white}");
        s1.append("</style></head><body>");
        s1.append(content.toString());
        s1.append("</body></html>");

        // The markup is loaded from a string rather than a URL. The encoding is given as UTF-8, so
        // non-ASCII text in content displays as written.
        webview.loadDataWithBaseURL("", s1.toString(), "text/html; charset=utf-8", "UTF-8", "");
    }

    /**
     * Same routing as the staff bio screen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each branch sends MainActivity the menu item id as ViewController and a fixed Title,
        // with NO_ANIMATION and CLEAR_TOP. Home sends the flags only, and an unmatched id just
        // closes the drawer.
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "About Us");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Both flags are sent; overridePendingTransition below suppresses the animation too.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_regulations){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Regulations");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if (id == R.id.nav_subscriptions) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Subscriptions");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);//Prevents the transition animation

        }else if (id == R.id.nav_contact) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Contact Us");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);//Prevents the transition animation

        }else if(id == R.id.nav_energy){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Energy Compliance Services");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_staff){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "ECS Staff");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_comp){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Compliance Directory");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_thought){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Thought Leadership");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_bookmarks){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Bookmarks");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        } else if (id == R.id.nav_home) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }

        // The drawer closes after every selection, and returning true keeps the tapped item marked
        // as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The view must currently have a parent, since getParent is cast and used directly, so two
     * calls in a row throw.
     */
    public void HideBreadcrumbs() {
        ((ViewManager)breadcrumbsTextView.getParent()).removeView(breadcrumbsTextView);
    }

    public void ShowBreadcrumbs() {
        // A view that has a parent cannot be added to another, so it is detached first. It is then
        // appended as the last child of relativeLayout, wherever it sat before.
        this.HideBreadcrumbs();
        relativeLayout.addView(breadcrumbsTextView);
    }

    public void SetBreadcrumbsText(String text) {
        breadcrumbsTextView.setText(text);
    }

    private Menu _menu = null;
    private Boolean isBookmarked = false;
    private ECSBookmark bookmark = null;
    private Drawable addBookmark = null;
    private Drawable removeBookmark = null;

    /**
     * Returning false means no options menu is shown for this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return false;
    }

    private TextView textViewHeader = null;
}
