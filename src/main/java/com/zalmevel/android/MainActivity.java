/*
 * Runs every list screen of the app from one activity class. A root instance shows the drawer
 * section the user picked, and child instances, started with the isChild extra, show one level
 * deeper under a section. Section content is read from the Firebase Realtime Database nodes
 * Screens, Data and DataV2, parsed by the Parse methods into ContentRow objects in currentRows,
 * and shown through a ContentArrayAdapter on the EnhancedListView. A parent hands a row to its
 * child by appending it to the static childNavigationStack and sending that row's index as
 * navigationCount. Each instance keeps at most one lasting value listener filling its list,
 * swapped through listenForContent and removed on destroy.
 */
package com.zalmevel.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import de.timroes.android.listview.EnhancedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Name of the section a root instance shows. SetContentForNewViewController picks its branch
     * by this value, and in its last branch also uses it as the child key read under the Screens
     * node, so the default shows the HomeViewController-v24 entry of Screens.
     */
    public String currentViewController = "HomeViewController-v24";
    /**
     * Section last passed to toggleSearchIconVisibility. It is kept so that the search icon can be
     * set once the menu exists, and it is sent to SearchActivity as the search scope.
     */
    public String lastViewController = null;
    /**
     * Rows the list shows. Each load builds a new list and a new adapter around it, and every
     * click and dismiss handler looks up the clicked row by its list position in this field, so a
     * header row at position 0 shifts every other row by one.
     */
    public ArrayList<ContentRow> currentRows = null;
    public ContentArrayAdapter adapter;
    public EnhancedListView contentListView = null;
    public TextView breadcrumbsTextView = null;
    /**
     * Rows passed from parent screens to their children, shared by all instances. Parents only
     * append to it, and a child reads its row at index currentNavigation, so an index handed to a
     * child stays valid while later screens append more rows.
     */
    public static ArrayList<ContentRow> childNavigationStack;
    public static MainActivity homeActivity = null;
    /**
     * Index into childNavigationStack of the row this child shows, taken from the navigationCount
     * extra; it is -1 when the extra is missing.
     */
    public int currentNavigation;
    /**
     * Static context of the most recently created instance; the adapters and intents built in this
     * class are created with it rather than with the instance they belong to.
     */
    public static Context appContext;
    public String childViewController = null;
    public static AssetManager assetManager = null;
    public RelativeLayout relativeLayout = null;
    public DrawerLayout drawer = null;
    /**
     * True only when started with the isChild extra. It makes onBackPressed leave the screen
     * instead of opening the drawer, and it sends onCreate down the child content path.
     */
    public Boolean isChildActivity = false;

    // Firebase references
    public static FirebaseDatabase database;
    /**
     * Static references set once per process in onCreate and shared by all instances: myRef is the
     * Screens node, myDataRef is Data and myDataRefv2 is DataV2.
     */
    public static DatabaseReference myRef;
    public static DatabaseReference myDataRef;
    public static DatabaseReference myDataRefv2;
    /**
     * Signed-in user as last seen by the auth state listener; it stays null until the first
     * sign-in callback of the process, which is how that listener spots a first sign-in.
     */
    public static FirebaseUser mUser;
    public static FirebaseAuth mAuth;
    public static DatabaseReference usersRef;
    public static FirebaseMessaging mMessaging;
    public String z_Seeded = null;
    // The lasting listener that fills this screen's list, and the node it listens on.
    private DatabaseReference contentReference = null;
    private ValueEventListener contentListener = null;

    /**
     * Sets up the layout, toolbar, drawer and breadcrumbs from the intent extras, initialises the
     * static database state the first time only, then loads content. A root instance loads
     * currentViewController, and a child instance loads the section named by its
     * childViewController extra using the row at navigationCount.
     */
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // homeActivity and appContext are static and point at the most recently created instance,
        // whether root or child, until an instance sets up the Bookmarks list and takes
        // homeActivity, so that the article screens refresh the list that shows.
        homeActivity = this;
        if (childNavigationStack == null) {
            childNavigationStack = new ArrayList<>();
        }

        // The child extras must be read before any content is set, because
        // SetContentForChildViewController finds its row in the stack through childViewController
        // and currentNavigation.
        if (getIntent().getBooleanExtra("isChild", false)) {
            isChildActivity = true;
            childViewController = getIntent().getStringExtra("childViewController");
            currentNavigation = getIntent().getIntExtra("navigationCount", -1);
        }

        assetManager = getAssets();
        appContext = this;

        // Bookmarks are initialised on every creation, so the Bookmarks section finds
        // StoredBookmarks.bookmarks ready whichever instance shows it.
        StoredBookmarks.Initialize();
        setContentView(R.layout.activity_main);

        // The Title extra, when present, sets the toolbar title at once; child branches below may
        // set it again.
        if(getIntent().getStringExtra("Title") != null){
            setTitle(getIntent().getStringExtra("Title"));
        }

        relativeLayout = findViewById(R.id.relativeLayout);
        breadcrumbsTextView = findViewById(R.id.textViewBreadcrumbs);

        // A Breadcrumbs extra shows the trail above the list. Without it the text view is taken
        // out of the layout entirely rather than left blank.
        if(getIntent().getStringExtra("Breadcrumbs") != null){
            SetBreadcrumbsText(getIntent().getStringExtra("Breadcrumbs"));
            ShowBreadcrumbs();
        } else {
            HideBreadcrumbs();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState draws the
        // button for the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        contentListView = findViewById(R.id.contentListView);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first drawer entry starts checked; a ViewController extra further down can move the
        // check to another entry.
        MenuItem item = navigationView.getMenu().getItem(0);
        item.setChecked(true);

        // Firebase initialization
        if(database == null){
            // database is static, so this block runs only for the first instance in a process.
            // Later instances reuse the references, the auth listener and the messaging handle
            // made here.
            database = FirebaseDatabase.getInstance();
            // The database library requires persistence to be enabled before the instance is used
            // for anything else, so this call comes first and runs once per process inside the
            // null check.
            database.setPersistenceEnabled(true);
            myRef = database.getReference("Screens");
            myDataRef = database.getReference("Data");
            myDataRefv2 = database.getReference("DataV2");
            usersRef = database.getReference("users");

            // keepSynced keeps these four nodes mirrored in the local cache, so the section
            // listeners can be answered from disk when the device is offline.
            myDataRef.keepSynced(true);
            myDataRefv2.keepSynced(true);
            myRef.keepSynced(true);
            usersRef.keepSynced(true);

            mMessaging = FirebaseMessaging.getInstance();
            mAuth = FirebaseAuth.getInstance();

            // This is a single read, not a lasting listener, so the default subscriptions are
            // checked once per process start. It needs the user's uid, so the auth state listener
            // below starts it once sign-in has given one.
            final ValueEventListener defaultSubscriptions = new ValueEventListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Every child of Subscriptions is counted, whatever its value. After seeding
                    // there are ten children, eight topics plus z_Seeded and Alerts Enabled, so a
                    // later check counts 10 and writes nothing.
                    int count = 0;
                    // This reads mUser, which only the auth state listener below assigns before
                    // starting this read. The listener fetches the whole users node, but only this
                    // user's Subscriptions children are counted.
                    for (DataSnapshot obj : dataSnapshot.child(mUser.getUid()).child("Subscriptions").getChildren()) {
                        count++;
                    }

                    // default subscriptions
                    if(count == 0){
                        // Runs only when the user has no Subscriptions children at all. Each topic
                        // is written as "enabled" under the signed-in user's uid.
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Compliance Topic 1").setValue("enabled");
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Compliance Topic 2").setValue("enabled");
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Compliance Topic 3").setValue("enabled");
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Compliance Topic 4").setValue("enabled");
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Thought Leadership Topic 1").setValue("enabled");
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Thought Leadership Topic 2").setValue("enabled");
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Thought Leadership Topic 3").setValue("enabled");
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Thought Leadership Topic 4").setValue("enabled");
                        // z_Seeded records when seeding happened, as the GMT time string from
                        // getDate.
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("z_Seeded").setValue(getDate());
                        usersRef.child(mAuth.getCurrentUser().getUid()).child("Subscriptions").child("Alerts Enabled").setValue("enabled");

                        // Each of the eight topics written above is paired with a messaging topic
                        // subscription for this device.
                        mMessaging.subscribeToTopic("/topics/compliance_topic_1");
                        mMessaging.subscribeToTopic("/topics/compliance_topic_2");
                        mMessaging.subscribeToTopic("/topics/compliance_topic_3");
                        mMessaging.subscribeToTopic("/topics/compliance_topic_4");
                        mMessaging.subscribeToTopic("/topics/thought_leadership_topic_1");
                        mMessaging.subscribeToTopic("/topics/thought_leadership_topic_2");
                        mMessaging.subscribeToTopic("/topics/thought_leadership_topic_3");
                        mMessaging.subscribeToTopic("/topics/thought_leadership_topic_4");
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            };

            mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    // A user who has just signed in has the default subscriptions checked.
                    if (mUser == null && firebaseAuth.getCurrentUser() != null) {
                        usersRef.addListenerForSingleValueEvent(defaultSubscriptions);
                    }
                    // mUser is assigned after the check above because the check uses its old value
                    // to spot the first sign-in; assigning it first would stop the default
                    // subscriptions read from ever starting.
                    mUser = mAuth.getCurrentUser();
                    if(firebaseAuth.getCurrentUser() != null) {
                        // On every auth change with a signed-in user the install info is refreshed
                        // with the app's package name and the access time from getDate.
                        String packageName = MainActivity.this.getApplicationContext().getPackageName();
                        usersRef.child(firebaseAuth.getCurrentUser().getUid()).child("InstallInfo").child("bundleIdentifier").setValue(packageName);
                        usersRef.child(firebaseAuth.getCurrentUser().getUid()).child("InstallInfo").child("lastAccess").setValue(getDate());

                        // The token is written only once MyFirebaseInstanceIDService holds one;
                        // the drawer handlers write it again on each drawer selection, which
                        // covers a token that arrives later.
                        if(MyFirebaseInstanceIDService.refreshedToken != null){
                            usersRef.child(firebaseAuth.getCurrentUser().getUid()).child("InstallInfo").child("fcmToken").setValue(MyFirebaseInstanceIDService.refreshedToken);
                        }
                    }
                }
            });

            // Starts sign-in; the result arrives through the auth state listener above, which is
            // registered first so that it sees it.
            mAuth.signInAnonymously();
        }

        // The ViewController extra holds a drawer menu id. setCheckedItem marks that drawer item,
        // and the drawer handler loads its section.
        if (getIntent().getIntExtra("ViewController", -1) != -1) {
            // Gives the click handlers set by the drawer handler a list to index until the
            // section's first load replaces it with a new one.
            if (currentRows == null) {
                currentRows = new ArrayList<>();
            }
            navigationView.setCheckedItem(getIntent().getIntExtra("ViewController", -1));
            onNavigationItemSelected(navigationView.getMenu().findItem(getIntent().getIntExtra("ViewController", -1)));
        }

        // For a root instance currentViewController is either the default home section or the one
        // a ViewController extra selected above, in which case it is loaded a second time here;
        // listenForContent drops the first listener, so one stays.
        if (!isChildActivity){
            SetContentForNewViewController();
        } else {
            // Each child branch tests childViewController on its own and at most one matches. A
            // name that none of them matches leaves the list empty, and only Thought Leadership
            // children set their title here; the others keep the Title extra.
            if(childViewController != null) {
                if (childViewController.equals("ThoughLeadershipViewController")) {
                    setTitle("Thought Leadership");
                    SetContentForChildViewController("ThoughLeadershipViewController");
                }
            }
            if(childViewController != null) {
                if (childViewController.equals("NavigationComplianceViewController")) {
                    SetContentForChildViewController("NavigationComplianceViewController");
                }
            }
            if(childViewController != null) {
                if (childViewController.equals("EPA80ViewController")) {
                    SetContentForChildViewController("EPA80ViewController");
                }
            }
            if(childViewController != null) {
                if (childViewController.equals("EPA79ViewController")) {
                    SetContentForChildViewController("EPA79ViewController");
                }
            }
            if(childViewController != null) {
                if (childViewController.equals("EPA1090ViewController")) {
                    SetContentForChildViewController("EPA1090ViewController");
                }
            }
            if(childViewController != null) {
                if (childViewController.equals("SA7ViewController")) {
                    SetContentForChildViewController("SA7ViewController");
                }
            }
            if(childViewController != null) {
                if (childViewController.equals("RecentRegUpdatesViewController")) {
                    SetContentForChildViewController("RecentRegUpdatesViewController");
                }
            }
        }
    }

    /**
     * On a root screen with the drawer closed, back opens the drawer instead of leaving, and a
     * second back with the drawer open gets the default behaviour. Child screens go back at once.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START) || isChildActivity) {
            super.onBackPressed();
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * The action_settings item, used as the search icon. It is null until onCreateOptionsMenu
     * runs, which can be after content has already been set.
     */
    private MenuItem searchMenuItem = null;
    /**
     * Tints the icon with StyleKit.weaverWhite and then applies the visibility for
     * lastViewController, because toggleSearchIconVisibility may have run before the menu existed
     * and returned early.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.action_settings).getIcon());
        DrawableCompat.setTint(drawable, StyleKit.weaverWhite);
        menu.findItem(R.id.action_settings).setIcon(drawable);
        searchMenuItem = menu.findItem(R.id.action_settings);
        if (lastViewController != null){
            toggleSearchIconVisibility(lastViewController);
        }
        return true;
    }

    /**
     * Records the section even when the menu is not built yet, then hides the search icon unless
     * the section is one of the seven named here. For example ContactViewController hides it and
     * SA7ViewController shows it.
     */
    private void toggleSearchIconVisibility(String viewController){
        lastViewController = viewController;
        if(searchMenuItem == null){
            return;
        }
        searchMenuItem.setVisible(false);
        if(viewController.equals("NavigationComplianceViewController")){
            searchMenuItem.setVisible(true);
        } else if (viewController.equals("ThoughLeadershipViewController")) {
            searchMenuItem.setVisible(true);
        } else if (viewController.equals("RegulationsMenu")) {
            searchMenuItem.setVisible(true);
        } else if (viewController.equals("EPA79ViewController")) {
            searchMenuItem.setVisible(true);
        } else if (viewController.equals("EPA80ViewController")) {
            searchMenuItem.setVisible(true);
        } else if (viewController.equals("EPA1090ViewController")) {
            searchMenuItem.setVisible(true);
        } else if(viewController.equals("SA7ViewController")){
            searchMenuItem.setVisible(true);
        }
    }

    /**
     * Any options item, not only the search icon, opens SearchActivity scoped to the last recorded
     * section; the scope extra is null if none has been recorded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
        searchIntent.putExtra("scope", lastViewController);
        startActivity(searchIntent);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per entry of Rows. Only contactCard rows read the contact fields, and all
     * other rows carry just content and rowType; rowType must be present, since it is compared
     * with equals.
     */
    public void ParseStaffViewController(DataSnapshot dataSnapshot){
        // One row per entry of Rows, each with the section's title and subtitle.
        for (DataSnapshot object : dataSnapshot.child("Rows").getChildren()) {
            ContentRow row = new ContentRow();
            row.sectionSubtitle = dataSnapshot.child("sectionSubtitle").getValue(String.class);
            row.sectionTitle = dataSnapshot.child("sectionTitle").getValue(String.class);
            row.content = object.child("content").getValue(String.class);
            row.rowType = object.child("rowType").getValue(String.class);
            if(row.rowType.equals("contactCard")){
                row.imageName = object.child("imageName").getValue(String.class);
                row.callButtonTitle = object.child("callButtonTitle").getValue(String.class);
                row.emailAddr = object.child("emailAddr").getValue(String.class);
                row.emailButtonTitle = object.child("emailButtonTitle").getValue(String.class);
                row.location = object.child("location").getValue(String.class);
                row.phoneNumber = object.child("phoneNumber").getValue(String.class);
                row.profileButtonTitle = object.child("profileButtonTitle").getValue(String.class);
                row.profileContent = object.child("profileContent").getValue(String.class);
                row.services = object.child("services").getValue(String.class);
                row.subtitle = object.child("subtitle").getValue(String.class);
                row.title = object.child("title").getValue(String.class);
            }
            currentRows.add(row);
        }
    }

    /**
     * Builds the rows of a plain section such as the home, About, Contact or Services screens: an
     * optional header row with title and subtitle, then one row per Rows entry with extra fields
     * chosen by its rowType. sectionSubtitle is expected to be present, as it is read with
     * startsWith.
     */
    public void ParseGeneralViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.sectionSubtitle = dataSnapshot.child("sectionSubtitle").getValue(String.class);
        row.sectionTitle = dataSnapshot.child("sectionTitle").getValue(String.class);

        // hack to change version number on fly
        if(row.sectionSubtitle.startsWith("ver. ")){
            row.sectionSubtitle = "ver. " + "2.4";
        }

        // The header row is left out when sectionTitle is missing or equals "hello", but the
        // section's Rows are still added below.
        if((row.sectionTitle != null) && !row.sectionTitle.equals("hello")) {
            currentRows.add(row);
        }

        for (DataSnapshot object : dataSnapshot.child("Rows").getChildren()) {
            ContentRow aRow = new ContentRow();
            aRow.content = object.child("content").getValue(String.class);
            aRow.rowType = object.child("rowType").getValue(String.class);

            // rowType must be present on each entry: appFeature adds imgName, contactOption adds
            // imgName and address, bulletCell adds bullet, singleButtonCell adds action and
            // address, and any other type keeps only content.
            if(aRow.rowType.equals("appFeature")){
                aRow.imgName = object.child("imgName").getValue(String.class);
            }

            if(aRow.rowType.equals("contactOption")){
                aRow.imgName = object.child("imgName").getValue(String.class);
                aRow.address = object.child("address").getValue(String.class);
            }

            if(aRow.rowType.equals("bulletCell")){
                aRow.bullet = object.child("bullet").getValue(String.class);
            }

            if(aRow.rowType.equals("singleButtonCell")){
                aRow.action = object.child("action").getValue(String.class);
                aRow.address = object.child("address").getValue(String.class);
            }

            currentRows.add(aRow);
        }
    }

    /**
     * One row per directory category. The Subcategories and Documents snapshots are kept on the
     * row, so a child screen can list them without another database read.
     */
    public void ParseNavigationComplianceViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.itemTitle = dataSnapshot.child("itemTitle").getValue(String.class);
        row.icon = dataSnapshot.child("icon").getValue(String.class);
        row.rowType = "navigationCompliance";
        row.Subcategories = dataSnapshot.child("Subcategories");
        row.Documents = dataSnapshot.child("Documents");

        currentRows.add(row);
    }

    /**
     * One row per Thought Leadership group; its items snapshot is kept as children, which the
     * child screen lists from memory.
     */
    public void ParseThoughtLeadershipViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.rowType = "thoughtLeadership";
        row.icon = dataSnapshot.child("icon").getValue(String.class);
        row.title = dataSnapshot.child("title").getValue(String.class);
        row.children = dataSnapshot.child("items");

        currentRows.add(row);
    }

    /**
     * A header row for the section, then one epa79 row per article with its file name and title,
     * all added in database order.
     */
    public void ParseEPA79ViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.sectionTitle = dataSnapshot.child("sectionTitle").getValue(String.class);
        row.rowType = "epa79header";
        currentRows.add(row);

        for (DataSnapshot object : dataSnapshot.child("sectionArticles").getChildren()) {
            ContentRow aRow = new ContentRow();
            aRow.rowType = "epa79";
            aRow.articleFileName = object.child("articleFileName").getValue(String.class);
            aRow.articleTitle = object.child("articleTitle").getValue(String.class);
            currentRows.add(aRow);
        }
    }

    /**
     * regMenuDict holds the whole entry as the value the database returns; the Regulations click
     * handler reads menuItem, dataPath, storyboardID and viewController from it.
     */
    public void ParseRegulationsViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.rowType = "content_regulations_menu_row";
        row.regMenuRowTitle = dataSnapshot.child("itemTitle").getValue(String.class);
        row.regMenuRowIconFileName = dataSnapshot.child("icon").getValue(String.class);
        row.regMenuRowSubtitle = dataSnapshot.child("itemSubtitle").getValue(String.class);
        row.regMenuDict = dataSnapshot.getValue();
        currentRows.add(row);
    }

    /**
     * SubpartId comes from title and the shown title from shortSubtitle. The items snapshot is
     * kept as children, so a child screen given this row lists its items from memory.
     */
    public void ParseEPA80ViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.SubpartId = dataSnapshot.child("title").getValue(String.class);
        row.title = dataSnapshot.child("shortSubtitle").getValue(String.class);
        row.children = dataSnapshot.child("items");
        row.rowType = "epa80row";
        currentRows.add(row);
    }

    /**
     * Builds the same epa80row shape as ParseEPA80ViewController, so the Part 1090 lists reuse the
     * Part 80 layout and child path.
     */
    public void ParseEPA1090ViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.SubpartId = dataSnapshot.child("title").getValue(String.class);
        row.title = dataSnapshot.child("shortSubtitle").getValue(String.class);
        row.children = dataSnapshot.child("items");
        row.rowType = "epa80row";
        currentRows.add(row);
    }

    /**
     * One row per update date: the label becomes the title and the entries of that date are kept
     * as children for the child screen.
     */
    public void ParseRecentUpdatesViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.title = dataSnapshot.child("changeDateLabel").getValue(String.class);
        row.children = dataSnapshot.child("items");
        row.rowType = "recentUpdateDateRow";
        currentRows.add(row);
    }

    /**
     * Builds one epa80row per SA7 section with its citation, a shortened title and its HTML
     * content, which is carried on the row so the SA7 screen opens without another read.
     */
    public void ParseSA7ViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.SubpartId = dataSnapshot.child("docCitation").getValue(String.class);

        // get subtitle
        String subtitleText = dataSnapshot.child("docTitle").getValue(String.class).trim();
        subtitleText = subtitleText.replaceAll("\\s+", " ");
        String[] subTitleArray = subtitleText.split(" ");
        subTitleArray[0] = "";
        subTitleArray[1] = "";
        subtitleText = TextUtils.join(" ", subTitleArray);


        // assign to row subtitle
        row.title = subtitleText.trim();

        row.children = null;    // always null
        row.rowType = "epa80row";
        row.content = dataSnapshot.child("contentHTML").getValue(String.class);
        currentRows.add(row);
    }

    /**
     * A header row, then one row per item whose rowType is the item's own itemType, so the
     * adapter's choice of row layout comes straight from the database value.
     */
    public void ParseSubscriptionsViewController(DataSnapshot dataSnapshot){
        ContentRow row = new ContentRow();
        row.sectionTitle = dataSnapshot.child("sectionTitle").getValue(String.class);
        row.rowType = "subscriptionHeader";
        currentRows.add(row);

        for (DataSnapshot object : dataSnapshot.child("items").getChildren()) {
            ContentRow aRow = new ContentRow();

            aRow.rowType = object.child("itemType").getValue(String.class);
            aRow.itemText = object.child("itemText").getValue(String.class);
            aRow.subscriptionTopic = object.child("subscriptionTopic").getValue(String.class);

            currentRows.add(aRow);
        }
    }

    /**
     * Fills the list for currentViewController. Each database branch registers a lasting listener
     * through listenForContent, while Bookmarks builds its rows at once; no click handler is set
     * here, as the drawer handler sets one after this returns.
     */
    public void SetContentForNewViewController(){
        // The current list is cleared at once, because most branches below fill it only in a later
        // callback, and the section before no longer fills it.
        if(adapter != null) {
            adapter.clear();
        }
        // The previous section's listener is removed even for Bookmarks, which registers none, so
        // a late callback from the earlier section cannot overwrite the bookmark rows.
        stopListeningForContent();
        toggleSearchIconVisibility(currentViewController);

        if(currentViewController.equals("RegulationsMenu")){
            // The listener fires now and again on every later change to DataV2, until another
            // section replaces it. Each call rebuilds currentRows and replaces the adapter, so the
            // list follows remote edits.
            listenForContent(myDataRefv2, new ValueEventListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    currentRows = new ArrayList<>();
                    for (DataSnapshot contentSnapshot : dataSnapshot.child("RegulationsMenu").getChildren()) {
                        ParseRegulationsViewController(contentSnapshot);
                    }
                    adapter = new ContentArrayAdapter(appContext, currentRows);
                    contentListView.setAdapter(adapter);
                    Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                    contentListView.setDivider(myDivider);
                    contentListView.setDividerHeight(2);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });

        } else if(currentViewController.equals("EPA79ViewController")){
            // Part 79 at root level: for each section a header row followed by its articles,
            // rebuilt on each change to DataV2.
            listenForContent(myDataRefv2, new ValueEventListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    currentRows = new ArrayList<>();
                    for (DataSnapshot contentSnapshot : dataSnapshot.child("Title40Part79").getChildren()) {
                        ParseEPA79ViewController(contentSnapshot);
                    }
                    adapter = new ContentArrayAdapter(appContext, currentRows);
                    contentListView.setAdapter(adapter);
                    Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                    contentListView.setDivider(myDivider);
                    contentListView.setDividerHeight(2);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        }
        else if(currentViewController.equals("NavigationComplianceViewController")){
            // The Compliance Directory comes from the Data node, one row per category.
            listenForContent(myDataRef, new ValueEventListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    currentRows = new ArrayList<>();
                    for (DataSnapshot contentSnapshot : dataSnapshot.child("ComplianceDirectory").getChildren()) {
                        ParseNavigationComplianceViewController(contentSnapshot);
                    }

                    adapter = new ContentArrayAdapter(appContext, currentRows);
                    contentListView.setAdapter(adapter);
                    Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                    contentListView.setDivider(myDivider);
                    contentListView.setDividerHeight(2);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        } else if(currentViewController.equals("EPA80ViewController")){
            // Part 80 at root level: one epa80row per subpart, each carrying its items for the
            // child screen.
            listenForContent(myDataRefv2, new ValueEventListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    currentRows = new ArrayList<>();
                    for (DataSnapshot contentSnapshot : dataSnapshot.child("Title40Part80").getChildren()) {
                        ParseEPA80ViewController(contentSnapshot);
                    }
                    adapter = new ContentArrayAdapter(appContext, currentRows);
                    contentListView.setAdapter(adapter);
                    Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                    contentListView.setDivider(myDivider);
                    contentListView.setDividerHeight(2);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        } else if(currentViewController.equals("SA7ViewController")){
            // The SA7 list at root level comes from the Data node, one row per section.
            listenForContent(myDataRef, new ValueEventListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    currentRows = new ArrayList<>();
                    for (DataSnapshot contentSnapshot : dataSnapshot.child("CASubarticle7").getChildren()) {
                        ParseSA7ViewController(contentSnapshot);
                    }
                    adapter = new ContentArrayAdapter(appContext, currentRows);
                    contentListView.setAdapter(adapter);
                    Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                    contentListView.setDivider(myDivider);
                    contentListView.setDividerHeight(2);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        } else if(currentViewController.equals("BookmarksViewController")){
            // Bookmark rows are built in the order of StoredBookmarks.bookmarks, and the click and
            // dismiss handlers depend on this, since they index the stored bookmarks by list
            // position.
            currentRows = new ArrayList<ContentRow>();
            for (ECSBookmark bookmark : StoredBookmarks.bookmarks) {
                ContentRow row = new ContentRow();
                row.rowType = "bookmark";
                row.title = bookmark.title;
                row.customName = bookmark.customName;

                // A title "Section A" with subtitle "Part 2" shows as "Section A - Part 2"; a null
                // or empty subtitle leaves the title as it is.
                if(bookmark.subtitle != null && !bookmark.subtitle.equals("")){
                    row.title += " - " + bookmark.subtitle;
                }

                row.icon = bookmark.icon;
                currentRows.add(row);
            }

            Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
            contentListView.setDivider(myDivider);
            contentListView.setDividerHeight(2);
            adapter = new ContentArrayAdapter(appContext, currentRows);
            contentListView.setAdapter(adapter);
        }  else if(currentViewController.equals("SubscriptionsViewController")){
            // Subscriptions content is read under Screens/SubscriptionsViewController.
            listenForContent(myRef, new ValueEventListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    currentRows = new ArrayList<>();
                    for (DataSnapshot contentSnapshot : dataSnapshot.child("SubscriptionsViewController").getChildren()) {
                        ParseSubscriptionsViewController(contentSnapshot);
                    }
                    Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                    contentListView.setDivider(myDivider);
                    contentListView.setDividerHeight(2);
                    adapter = new ContentArrayAdapter(appContext, currentRows);
                    contentListView.setAdapter(adapter);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        } else {
            // Every other section, including the default home section, is read from Screens under
            // its own name. The divider is set again for each snapshot, but to the same value each
            // time for a given section.
            listenForContent(myRef, new ValueEventListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    currentRows = new ArrayList<>();
                    // currentViewController is read when the callback fires, not when the listener
                    // was registered.
                    for (DataSnapshot contentSnapshot : dataSnapshot.child(currentViewController).getChildren()) {
                        if(currentViewController.equals("StaffViewController-v24")){
                            contentListView.setDivider(null);
                            ParseStaffViewController(contentSnapshot);
                        } else if(currentViewController.equals("ThoughLeadershipViewController")){
                            Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                            contentListView.setDivider(myDivider);
                            contentListView.setDividerHeight(2);
                            ParseThoughtLeadershipViewController(contentSnapshot);
                        }else {
                            contentListView.setDivider(null);
                            ParseGeneralViewController(contentSnapshot);
                        }
                    }
                    adapter = new ContentArrayAdapter(appContext, currentRows);
                    contentListView.setAdapter(adapter);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        }
    }

    /**
     * Builds the list one level below a section, from the row at currentNavigation in
     * childNavigationStack, or from the Content extra for SA7. Each section branch sets its own
     * click handler; every branch except SA7 needs currentNavigation to be a valid stack index.
     */
    public void SetContentForChildViewController(String viewController){
        toggleSearchIconVisibility(viewController);
        if(adapter != null) {
            adapter.clear();
        }
        currentRows = new ArrayList<ContentRow>();
        if(viewController.equals("ThoughLeadershipViewController"))
        {
            // Thought Leadership children are listed from the items kept on the pushed row, with
            // no database read.
            for (DataSnapshot contentSnapshot : childNavigationStack.get(currentNavigation).children.getChildren()) {
                ContentRow row = new ContentRow();
                row.rowType = "thoughtLeadershipChild";
                row.file = contentSnapshot.child("file").getValue(String.class);
                row.title = contentSnapshot.child("title").getValue(String.class);
                row.date = contentSnapshot.child("date").getValue(String.class);
                row.forSearch = contentSnapshot.child("forSearch").getValue(String.class);
                row.ScreenTitle = contentSnapshot.child("ScreenTitle").getValue(String.class);
                currentRows.add(row);
            }

            adapter = new ContentArrayAdapter(appContext, currentRows);
            contentListView.setAdapter(adapter);

            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the article file in WebActivity and extends this screen's breadcrumbs
                    // with the article title.
                    Intent intent = new Intent(appContext, WebActivity.class);
                    intent.putExtra("fileName", currentRows.get(position).file);
                    intent.putExtra("title", "Thought Leadership");

                    String newBreadCrumbs = getIntent().getStringExtra("Breadcrumbs") + " / " + currentRows.get(position).title;
                    intent.putExtra("Breadcrumbs", newBreadCrumbs);
                    intent.putExtra("fromViewController", "thoughtLeadershipChild");
                    startActivity(intent);
                }
            });
        }

        if(viewController.equals("EPA80ViewController")){
            // A Header extra adds an epa80header row at position 0; the click handlers below skip
            // that row by its type.
            if(getIntent().getStringExtra("Header") != null){
                ContentRow row = new ContentRow();
                row.rowType = "epa80header";
                row.sectionTitle = getIntent().getStringExtra("Header");
                currentRows.add(row);
            }
            // Rows pushed from the Regulations menu carry no children, so they get the whole part
            // from DataV2 through a lasting listener. Rows pushed from a part list carry their
            // items and are listed from memory in the else branch.
            if(childNavigationStack.get(currentNavigation).children == null) {
                // Copied now, before any callback replaces currentRows, so each rebuild starts
                // from only the header rows.
                final ArrayList<ContentRow> headerRows = new ArrayList<>(currentRows);
                listenForContent(myDataRefv2, new ValueEventListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each new list starts with the header row, if one was added above.
                        currentRows = new ArrayList<>(headerRows);
                        for (DataSnapshot contentSnapshot : dataSnapshot.child("Title40Part80").getChildren()) {
                            ParseEPA80ViewController(contentSnapshot);
                        }
                        adapter = new ContentArrayAdapter(appContext, currentRows);
                        contentListView.setAdapter(adapter);
                        Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                        contentListView.setDivider(myDivider);
                        contentListView.setDividerHeight(2);

                        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(!currentRows.get(position).rowType.equals("epa80header")) {
                                    // Worked example: with three rows already on the stack, the
                                    // clicked row becomes index 3, size is 4, and the new child
                                    // gets navigationCount 3, which points back at this row.
                                    childNavigationStack.add(currentRows.get(position ));
                                    Intent intent = new Intent(appContext, MainActivity.class);
                                    intent.putExtra("isChild", true);
                                    intent.putExtra("Title", currentRows.get(position).SubpartId);
                                    intent.putExtra("Header", currentRows.get(position).title);
                                    String breadCrumbs = "REGULATIONS OF FUELS AND FUEL ADDITIVES / " + currentRows.get(position).title;
                                    intent.putExtra("Breadcrumbs", breadCrumbs);
                                    intent.putExtra("navigationCount", childNavigationStack.size() - 1);
                                    intent.putExtra("childViewController", "EPA80ViewController");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            } else {
                // Second level: one EPA80 row per item, with ArticleNumber from title, the article
                // text as content and the shown title from shortSubtitle.
                for (DataSnapshot contentSnapshot : childNavigationStack.get(currentNavigation).children.getChildren()) {
                    ContentRow row = new ContentRow();
                    row.rowType = "EPA80";
                    row.ArticleNumber = contentSnapshot.child("title").getValue(String.class);
                    row.content = contentSnapshot.child("content").getValue(String.class);
                    row.title = contentSnapshot.child("shortSubtitle").getValue(String.class);
                    currentRows.add(row);
                }

                adapter = new ContentArrayAdapter(appContext, currentRows);
                contentListView.setAdapter(adapter);

                contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(!currentRows.get(position).rowType.equals("epa80header")) {
                            // The EPA80 screen gets the article text as an extra, so it needs no
                            // database read of its own.
                            Intent intent = new Intent(appContext, EPA80.class);
                            intent.putExtra("Title", currentRows.get(position).ArticleNumber);
                            String breadCrumbs = getIntent().getStringExtra("Breadcrumbs") + " / " + currentRows.get(position).title;
                            intent.putExtra("Breadcrumbs", breadCrumbs);
                            intent.putExtra("content", currentRows.get(position).content);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        // Mirrors the Part 80 branch but reads Title40Part79, whose entries go through
        // ParseEPA80ViewController and so become epa80row rows with SubpartId and children.
        if(viewController.equals("EPA79ViewController")){
            if(getIntent().getStringExtra("Header") != null){
                ContentRow row = new ContentRow();
                row.rowType = "epa80header";
                row.sectionTitle = getIntent().getStringExtra("Header");
                currentRows.add(row);
            }
            if(childNavigationStack.get(currentNavigation).children == null) {
                final ArrayList<ContentRow> headerRows = new ArrayList<>(currentRows);
                listenForContent(myDataRefv2, new ValueEventListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each new list starts with the header row, if one was added above.
                        currentRows = new ArrayList<>(headerRows);
                        for (DataSnapshot contentSnapshot : dataSnapshot.child("Title40Part79").getChildren()) {
                            ParseEPA80ViewController(contentSnapshot);
                        }
                        adapter = new ContentArrayAdapter(appContext, currentRows);
                        contentListView.setAdapter(adapter);
                        Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                        contentListView.setDivider(myDivider);
                        contentListView.setDividerHeight(2);

                        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(!currentRows.get(position).rowType.equals("epa80header")) {
                                    childNavigationStack.add(currentRows.get(position ));
                                    Intent intent = new Intent(appContext, MainActivity.class);
                                    intent.putExtra("isChild", true);
                                    intent.putExtra("Title", currentRows.get(position).SubpartId);
                                    intent.putExtra("Header", currentRows.get(position).title);
                                    String breadCrumbs = "REGISTRATION OF FUELS AND FUEL ADDITIVES / " + currentRows.get(position).title;
                                    intent.putExtra("Breadcrumbs", breadCrumbs);
                                    intent.putExtra("navigationCount", childNavigationStack.size() - 1);
                                    intent.putExtra("childViewController", "EPA79ViewController");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            } else {
                for (DataSnapshot contentSnapshot : childNavigationStack.get(currentNavigation).children.getChildren()) {
                    ContentRow row = new ContentRow();
                    row.rowType = "EPA80";
                    row.ArticleNumber = contentSnapshot.child("title").getValue(String.class);
                    row.content = contentSnapshot.child("content").getValue(String.class);
                    row.title = contentSnapshot.child("shortSubtitle").getValue(String.class);
                    currentRows.add(row);
                }

                adapter = new ContentArrayAdapter(appContext, currentRows);
                contentListView.setAdapter(adapter);

                contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(!currentRows.get(position).rowType.equals("epa80header")) {
                            Intent intent = new Intent(appContext, EPA80.class);
                            intent.putExtra("Title", currentRows.get(position).ArticleNumber);
                            String breadCrumbs = getIntent().getStringExtra("Breadcrumbs") + " / " + currentRows.get(position).title;
                            intent.putExtra("Breadcrumbs", breadCrumbs);
                            intent.putExtra("content", currentRows.get(position).content);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        // Mirrors the Part 80 branch for Part 1090, with its own breadcrumb prefix and
        // childViewController name.
        if(viewController.equals("EPA1090ViewController")){
            if(getIntent().getStringExtra("Header") != null){
                ContentRow row = new ContentRow();
                row.rowType = "epa80header";
                row.sectionTitle = getIntent().getStringExtra("Header");
                currentRows.add(row);
            }
            if(childNavigationStack.get(currentNavigation).children == null) {
                final ArrayList<ContentRow> headerRows = new ArrayList<>(currentRows);
                listenForContent(myDataRefv2, new ValueEventListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each new list starts with the header row, if one was added above.
                        currentRows = new ArrayList<>(headerRows);
                        for (DataSnapshot contentSnapshot : dataSnapshot.child("Title40Part1090").getChildren()) {
                            ParseEPA1090ViewController(contentSnapshot);
                        }
                        adapter = new ContentArrayAdapter(appContext, currentRows);
                        contentListView.setAdapter(adapter);
                        Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                        contentListView.setDivider(myDivider);
                        contentListView.setDividerHeight(2);

                        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(!currentRows.get(position).rowType.equals("epa80header")) {
                                    childNavigationStack.add(currentRows.get(position ));
                                    Intent intent = new Intent(appContext, MainActivity.class);
                                    intent.putExtra("isChild", true);
                                    intent.putExtra("Title", currentRows.get(position).SubpartId);
                                    intent.putExtra("Header", currentRows.get(position).title);
                                    String breadCrumbs = "REGULATION OF FUELS, FUEL ADDITIVES, AND REGULATED BLENDSTOCKS / " + currentRows.get(position).title;
                                    intent.putExtra("Breadcrumbs", breadCrumbs);
                                    intent.putExtra("navigationCount", childNavigationStack.size() - 1);
                                    intent.putExtra("childViewController", "EPA1090ViewController");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            } else {
                for (DataSnapshot contentSnapshot : childNavigationStack.get(currentNavigation).children.getChildren()) {
                    ContentRow row = new ContentRow();
                    row.rowType = "EPA80";
                    row.ArticleNumber = contentSnapshot.child("title").getValue(String.class);
                    row.content = contentSnapshot.child("content").getValue(String.class);
                    row.title = contentSnapshot.child("shortSubtitle").getValue(String.class);
                    currentRows.add(row);
                }

                adapter = new ContentArrayAdapter(appContext, currentRows);
                contentListView.setAdapter(adapter);

                contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(!currentRows.get(position).rowType.equals("epa80header")) {
                            Intent intent = new Intent(appContext, EPA80.class);
                            intent.putExtra("Title", currentRows.get(position).ArticleNumber);
                            String breadCrumbs = getIntent().getStringExtra("Breadcrumbs") + " / " + currentRows.get(position).title;
                            intent.putExtra("Breadcrumbs", breadCrumbs);
                            intent.putExtra("content", currentRows.get(position).content);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        if(viewController.equals("SA7ViewController")){
            // depending on whether this vc was launched from search or menu,
            // it will be in child view controller child path or it will be in search results
            // logical branch here
            if(getIntent().getStringExtra("Content") == null){
                // Without Content the full SA7 list is loaded and each row opens the SA7 screen.
                listenForContent(myDataRef, new ValueEventListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        currentRows = new ArrayList<>();
                        for (DataSnapshot contentSnapshot : dataSnapshot.child("CASubarticle7").getChildren()) {
                            ParseSA7ViewController(contentSnapshot);
                        }
                        adapter = new ContentArrayAdapter(appContext, currentRows);
                        contentListView.setAdapter(adapter);
                        Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                        contentListView.setDivider(myDivider);
                        contentListView.setDividerHeight(2);

                        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                childNavigationStack.add(currentRows.get(position ));
                                Intent intent = new Intent(appContext, SA7.class);
                                intent.putExtra("Title", currentRows.get(position).SubpartId);
                                intent.putExtra("Subtitle", currentRows.get(position).title);
                                // The citation is shortened in the trail, so "17 CCR § 95480"
                                // appears as "§ 95480".
                                String breadCrumbs = "CA - Low Carbon Fuel Standard / " + currentRows.get(position).SubpartId.replace("17 CCR §", "§");
                                intent.putExtra("Breadcrumbs", breadCrumbs);
                                intent.putExtra("content", currentRows.get(position).content);
                                startActivity(intent);
                            }
                        });
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            } else {
                // With Content the extras are forwarded straight to the SA7 screen; this instance
                // stays beneath it with an empty list and no listener.
                Intent intent = new Intent(appContext, SA7.class);
                intent.putExtra("Title", getIntent().getStringExtra("Title"));
                intent.putExtra("Breadcrumbs", getIntent().getStringExtra("Breadcrumbs"));
                intent.putExtra("content", getIntent().getStringExtra("Content"));
                startActivity(intent);
            }
        }

        if(viewController.equals("RecentRegUpdatesViewController")){
            // Mirrors the part branches: a pushed row without children loads all update dates, and
            // a row with children lists that date's updates from memory.
            if(getIntent().getStringExtra("Header") != null){
                ContentRow row = new ContentRow();
                row.rowType = "epa80header";
                row.sectionTitle = getIntent().getStringExtra("Header");
                currentRows.add(row);
            }
            if(childNavigationStack.get(currentNavigation).children == null) {
                final ArrayList<ContentRow> headerRows = new ArrayList<>(currentRows);
                listenForContent(myDataRefv2, new ValueEventListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each new list starts with the header row, if one was added above.
                        currentRows = new ArrayList<>(headerRows);

                        ArrayList<DataSnapshot> dateSnapshots = new ArrayList<>();

                        // the update objects are in reverse order in the DB
                        // we need to iterate backwards and append to list for final for loop to parse in proper order
                        for (DataSnapshot contentSnapshot : dataSnapshot.child("UPDATES").getChildren()) {
                            // Inserting each snapshot at the front reverses the order: children A,
                            // B, C are parsed as C, B, A.
                            dateSnapshots.add(0, contentSnapshot);
                        }

                        for (DataSnapshot contentSnapshot : dateSnapshots) {
                            ParseRecentUpdatesViewController(contentSnapshot);
                        }

                        adapter = new ContentArrayAdapter(appContext, currentRows);
                        contentListView.setAdapter(adapter);
                        Drawable myDivider = new ColorDrawable(StyleKit.weaverGray);
                        contentListView.setDivider(myDivider);
                        contentListView.setDividerHeight(2);

                        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(!currentRows.get(position).rowType.equals("epa80header")) {
                                    childNavigationStack.add(currentRows.get(position));
                                    Intent intent = new Intent(appContext, MainActivity.class);
                                    intent.putExtra("isChild", true);
                                    intent.putExtra("Title", currentRows.get(position).SubpartId);
                                    intent.putExtra("Header", currentRows.get(position).title);
                                    String breadCrumbs = "RECENT UPDATES / " + currentRows.get(position).title;
                                    intent.putExtra("Breadcrumbs", breadCrumbs);
                                    intent.putExtra("navigationCount", childNavigationStack.size() - 1);
                                    intent.putExtra("childViewController", "RecentRegUpdatesViewController");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            } else {
                // Second-level update rows use diffGram as their content and subtitle as their
                // shown title, unlike the part lists.
                for (DataSnapshot contentSnapshot : childNavigationStack.get(currentNavigation).children.getChildren()) {
                    ContentRow row = new ContentRow();
                    row.rowType = "EPA80";
                    row.ArticleNumber = contentSnapshot.child("title").getValue(String.class);
                    row.content = contentSnapshot.child("diffGram").getValue(String.class);
                    row.title = contentSnapshot.child("subtitle").getValue(String.class);
                    currentRows.add(row);
                }

                adapter = new ContentArrayAdapter(appContext, currentRows);
                contentListView.setAdapter(adapter);

                contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The trail is extended with the article number, not the shown title.
                        ContentRow row = currentRows.get(position);
                        if(!row.rowType.equals("epa80header")) {
                            Intent intent = new Intent(appContext, UpdatesActivity.class);
                            intent.putExtra("Title", row.ArticleNumber);
                            String breadCrumbs = getIntent().getStringExtra("Breadcrumbs") + " / " + row.ArticleNumber;
                            intent.putExtra("Breadcrumbs", breadCrumbs);
                            intent.putExtra("content", row.content);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        // Document rows are listed before subcategory rows. Documents carry an address and
        // subcategories do not, which is how the click handler tells them apart.
        if(viewController.equals("NavigationComplianceViewController")) {
            if (childNavigationStack.get(currentNavigation).Documents != null) {
                for (DataSnapshot contentSnapshot : childNavigationStack.get(currentNavigation).Documents.getChildren()) {
                    ContentRow row = new ContentRow();
                    row.rowType = "complianceDocument";
                    row.address = contentSnapshot.child("address").getValue(String.class);
                    row.itemTitle = contentSnapshot.child("itemTitle").getValue(String.class);
                    currentRows.add(row);
                }
            }
            if (childNavigationStack.get(currentNavigation).Subcategories != null) {
                for (DataSnapshot contentSnapshot : childNavigationStack.get(currentNavigation).Subcategories.getChildren()) {
                    ContentRow row = new ContentRow();
                    row.rowType = "complianceChild";
                    row.itemTitle = contentSnapshot.child("itemTitle").getValue(String.class);
                    // Each subcategory keeps its own nested snapshots, so any depth of the
                    // directory can be walked with no further read.
                    row.Subcategories = contentSnapshot.child("Subcategories");
                    row.Documents = contentSnapshot.child("Documents");
                    currentRows.add(row);
                }
            }

            adapter = new ContentArrayAdapter(appContext, currentRows);
            contentListView.setAdapter(adapter);

            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A document opens in WebActivity with FLAG_ACTIVITY_CLEAR_TOP; a subcategory
                    // is pushed and opens another child of this class one level deeper.
                    if (currentRows.get(position).address != null) {
                        Intent intent = new Intent(appContext, WebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("address", currentRows.get(position).address);
                        intent.putExtra("title", "Compliance Directory");
                        intent.putExtra("fromViewController", "NavigationComplianceViewController");
                        String breadCrumbs = getIntent().getStringExtra("Breadcrumbs") + " / " + currentRows.get(position).itemTitle;
                        intent.putExtra("Breadcrumbs", breadCrumbs);
                        startActivity(intent);
                    } else {
                        childNavigationStack.add(currentRows.get(position ));
                        Intent intent = new Intent(appContext, MainActivity.class);
                        intent.putExtra("isChild", true);
                        intent.putExtra("Title", "Compliance Directory");
                        intent.putExtra("navigationCount", childNavigationStack.size()-1);
                        intent.putExtra("childViewController", "NavigationComplianceViewController");
                        String breadCrumbs = getIntent().getStringExtra("Breadcrumbs") + " / " + currentRows.get(position).itemTitle;
                        intent.putExtra("Breadcrumbs", breadCrumbs);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Only the listener of the content shown fills the list: the one before it is removed first.
     */
    private void listenForContent(DatabaseReference reference, ValueEventListener listener) {
        stopListeningForContent();
        // The reference is kept with the listener that addValueEventListener returns, so
        // stopListeningForContent removes it from the same node it was added to.
        contentReference = reference;
        contentListener = reference.addValueEventListener(listener);
    }

    /**
     * Does nothing when no listener is registered; the stale reference is only read while a
     * listener is set.
     */
    private void stopListeningForContent() {
        if (contentListener != null) {
            contentReference.removeEventListener(contentListener);
            contentListener = null;
        }
    }

    /**
     * Removing the listener here stops callbacks from setting adapters on this destroyed
     * instance's views.
     */
    @Override
    protected void onDestroy() {
        stopListeningForContent();
        super.onDestroy();
    }

    /**
     * The field must be set before loading, since SetContentForNewViewController branches on it
     * and the last branch reads it again in its callback.
     */
    public void SetNewViewController(String viewController){
        currentViewController = viewController;
        SetContentForNewViewController();
    }

    /**
     * Switches a root screen to the chosen drawer section: it refreshes the stored token, resets
     * list behaviour, loads the section, sets its title and click handler, then closes the drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if((mAuth.getCurrentUser() != null) && (MyFirebaseInstanceIDService.refreshedToken != null)){
            usersRef.child(mAuth.getCurrentUser().getUid()).child("InstallInfo").child("fcmToken").setValue(MyFirebaseInstanceIDService.refreshedToken);
        }

        int id = item.getItemId();
        // Swipe-to-dismiss, the dismiss callback and the click handler are cleared first so
        // Bookmarks behaviour does not carry into other sections; each branch sets only what it
        // needs.
        contentListView.disableSwipeToDismiss();
        contentListView.setDismissCallback(null);
        HideBreadcrumbs();
        contentListView.setOnItemClickListener(null);

        if (id == R.id.nav_about) {
            SetNewViewController("AboutUsViewController-v24");
            setTitle("About Us");
        } else if (id == R.id.nav_subscriptions) {
            SetNewViewController("SubscriptionsViewController");
            setTitle("Subscriptions");
        } else if (id == R.id.nav_contact) {
            SetNewViewController("ContactViewController");
            setTitle("Contact Us");
        } else if (id == R.id.nav_energy) {
            SetNewViewController("ServicesViewController-v24");
            setTitle("Energy Compliance Services");
        } else if (id == R.id.nav_staff) {
            SetNewViewController("StaffViewController-v24");
            setTitle("ECS Staff");
        } else if (id == R.id.nav_regulations) {
            // remember: onClick gets the index of the row.view, so it will index correctly into the
            // regMenu list.
            SetNewViewController("RegulationsMenu");
            setTitle("Regulations");
            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContentRow row = currentRows.get(position);
                    childNavigationStack.add(row);

                    // Each RegulationsMenu entry is expected to be a map, and its menuItem, when
                    // present, a map holding storyboardID.
                    HashMap<String, Object> rowData = (HashMap<String, Object>)currentRows.get(position).regMenuDict;
                    // we need to get the name to determine if this is EPA 79, 80 or 1090
                    // but it must pass the remembered path back up to MainActivity
                    HashMap<String, Object> menuItem = (HashMap<String, Object>)rowData.get("menuItem");
                    String remembered_path = null;
                    // "UNOWN" marks that no target was found, which triggers the fallback further
                    // down.
                    String target_vc = "UNOWN";
                    if(menuItem != null)
                    {
                        // look for optional path first
                        if(menuItem.containsKey("dataPath"))
                        {
                            Object objPath = menuItem.get("dataPath");
                            // remembered_path ends up as the dataPath text, as "" when menuItem
                            // has no dataPath, or as null when there is no menuItem.
                            remembered_path = objPath.toString();
                        }
                        else
                            remembered_path = "";
                        Object obj = menuItem.get("storyboardID");
                        target_vc = obj.toString();
                    }

                    // A title suffix wins over storyboardID: a title ending in "40 CFR 80" opens
                    // EPA80ViewController whatever storyboardID says. "CA_Subarticle_7" maps to
                    // SA7ViewController only when no suffix matched.
                    if(row.regMenuRowTitle.endsWith("40 CFR 79"))
                        target_vc = "EPA79ViewController";
                    else if(row.regMenuRowTitle.endsWith("40 CFR 80"))
                        target_vc = "EPA80ViewController";
                    else if(row.regMenuRowTitle.endsWith("40 CFR 1090"))
                        target_vc = "EPA1090ViewController";
                    else if(target_vc.equals("CA_Subarticle_7"))
                        target_vc = "SA7ViewController";

                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("isChild", true);
                    intent.putExtra("Title", row.regMenuRowTitle);
                    intent.putExtra("Header", row.regMenuRowSubtitle);
                    intent.putExtra("navigationCount", childNavigationStack.size()-1);
                    // if all menu options MUST have a path, we won't have to test this for null
                    intent.putExtra("dataPath", remembered_path);
                    // check the actual vc that was intended to be navigated to, or if we still carry the default UNOWN
                    if(target_vc.equals("UNOWN"))
                    {
                        // Only rows left without a target get breadcrumbs here, the row title, and
                        // take their child screen from the entry's own viewController value.
                        intent.putExtra("Breadcrumbs", row.regMenuRowTitle);
                        // fall back to the row's own view controller name
                        Object obj = rowData.get("viewController");
                        target_vc = obj.toString();
                    }
                    intent.putExtra("childViewController", target_vc);
                    startActivity(intent);
                }
            });
        } else if (id == R.id.nav_comp) {
            SetNewViewController("NavigationComplianceViewController");
            setTitle("Compliance Directory");
            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Pushes the category row, and the child lists its documents and subcategories
                    // from the snapshots kept on it.
                    childNavigationStack.add(currentRows.get(position ));
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("isChild", true);
                    intent.putExtra("Title", "Compliance Directory");
                    String breadCrumbs = "Compliance Directory / " + currentRows.get(position).itemTitle;
                    intent.putExtra("Breadcrumbs", breadCrumbs);
                    intent.putExtra("navigationCount", childNavigationStack.size()-1);
                    intent.putExtra("childViewController", "NavigationComplianceViewController");
                    startActivity(intent);
                }
            });
        } else if (id == R.id.nav_thought) {
            SetNewViewController("ThoughLeadershipViewController");
            setTitle("Thought Leadership");

            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The child gets the group title as its title and breadcrumb, and lists the
                    // group's items from the pushed row.
                    childNavigationStack.add(currentRows.get(position ));
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("isChild", true);
                    intent.putExtra("Title", currentRows.get(position).title);
                    String breadCrumbs = "Thought Leadership / " + currentRows.get(position).title;
                    intent.putExtra("Breadcrumbs", breadCrumbs);
                    intent.putExtra("navigationCount", childNavigationStack.size()-1);
                    intent.putExtra("childViewController", "ThoughLeadershipViewController");
                    startActivity(intent);
                }
            });
        } else if (id == R.id.nav_bookmarks) {
            homeActivity = this;
            SetNewViewController("BookmarksViewController");
            setTitle("Bookmarks");
            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the stored bookmarks directly, which matches because the
                    // rows were built from StoredBookmarks.bookmarks in the same order.
                    ECSBookmark bookmark = StoredBookmarks.getBookmarks().get(position);

                    // The screen opened is chosen by the bookmark's fromViewController:
                    // WebActivityEPA for Part 79, EPA80 for Part 80, SA7 for SA7, and WebActivity
                    // for anything else.
                    if (bookmark.fromViewController.equals("EPA79ViewController")) {
                        Intent intent = new Intent(appContext, WebActivityEPA.class);
                        intent.putExtra("fromViewController", bookmark.fromViewController);
                        intent.putExtra("Breadcrumbs", bookmark.breadcrumbs);
                        intent.putExtra("Title", bookmark.title);
                        intent.putExtra("articleFileName", bookmark.filename);
                        startActivity(intent);
                    } else if (bookmark.fromViewController.equals("EPA80ViewController")) {
                        Intent intent = new Intent(appContext, EPA80.class);
                        intent.putExtra("fromViewController", bookmark.fromViewController);
                        intent.putExtra("Breadcrumbs", bookmark.breadcrumbs);
                        intent.putExtra("Title", bookmark.filename);
                        intent.putExtra("content", bookmark.content);
                        startActivity(intent);
                    } else if (bookmark.fromViewController.equals("SA7ViewController")) {
                        Intent intent = new Intent(appContext, SA7.class);
                        intent.putExtra("Title", bookmark.filename);
                        intent.putExtra("Subtitle", bookmark.subtitle);
                        intent.putExtra("Breadcrumbs", bookmark.breadcrumbs);
                        intent.putExtra("content", bookmark.content);
                        intent.putExtra("fromViewController", bookmark.fromViewController);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(appContext, WebActivity.class);
                        intent.putExtra("Breadcrumbs", bookmark.breadcrumbs);
                        intent.putExtra("fromViewController", bookmark.fromViewController);
                        intent.putExtra("address", bookmark.address);
                        intent.putExtra("title", bookmark.title);
                        intent.putExtra("fileName", bookmark.filename);
                        startActivity(intent);
                    }
                }
            });


            // A swiped bookmark can be undone for 2000 ms before the undo hides.
            contentListView.setUndoHideDelay(2000);
            contentListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                    // Delete the item from adapter
                    final ContentRow row = adapter.getItem(position);
                    adapter.remove(currentRows.get(position));

                    return new EnhancedListView.Undoable() {
                        @Override
                        public void undo() {
                            adapter.insert(row, position);
                        }

                        @Override
                        public void discard() {
                            // A discarded undoable is one that we can't undo from.
                            // Therefore we need to completely remove the item from storage.
                            StoredBookmarks.removeBookmark(StoredBookmarks.bookmarks.get(position));
                        }

                        @Override
                        public String getTitle() {
                            return "Deleted bookmark";
                        }
                    };
                }
            });
            // Rows can be swiped away without first being touched.
            contentListView.setRequireTouchBeforeDismiss(false);
            contentListView.enableSwipeToDismiss();
        } else if (id == R.id.nav_home){
            // FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing MainActivity in the
            // task, and the instance started carries no extras, so it shows the home section.
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        // Every choice closes the drawer, including Home, whose new instance is already starting.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * This int version of the drawer handler keeps its own copy of each branch of the MenuItem
     * handler, and the copies differ. Breadcrumbs are not hidden here, Thought
     * Leadership children get no Title, and regulation rows with no menuItem default to
     * EPA80ViewController. Check any change to one handler against the other.
     */
    public boolean onNavigationItemSelected(int id) {
        if((mAuth.getCurrentUser() != null) && (MyFirebaseInstanceIDService.refreshedToken != null)){
            usersRef.child(mAuth.getCurrentUser().getUid()).child("InstallInfo").child("fcmToken").setValue(MyFirebaseInstanceIDService.refreshedToken);
        }

        // Unlike the MenuItem handler, the breadcrumbs are left showing here.
        contentListView.disableSwipeToDismiss();
        contentListView.setDismissCallback(null);
        contentListView.setOnItemClickListener(null);

        if (id == R.id.nav_about) {
            SetNewViewController("AboutUsViewController-v24");
            setTitle("About Us");
        } else if (id == R.id.nav_subscriptions) {
            SetNewViewController("SubscriptionsViewController");
            setTitle("Subscriptions");
        } else if (id == R.id.nav_contact) {
            SetNewViewController("ContactViewController");
            setTitle("Contact Us");
        } else if (id == R.id.nav_energy) {
            SetNewViewController("ServicesViewController-v24");
            setTitle("Energy Compliance Services");
        } else if (id == R.id.nav_staff) {
            SetNewViewController("StaffViewController-v24");
            setTitle("ECS Staff");
        } else if (id == R.id.nav_comp) {
            SetNewViewController("NavigationComplianceViewController");
            setTitle("Compliance Directory");
            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    childNavigationStack.add(currentRows.get(position ));
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("isChild", true);
                    intent.putExtra("Title", "Compliance Directory");
                    String breadCrumbs = "Compliance Directory / " + currentRows.get(position).itemTitle;
                    intent.putExtra("Breadcrumbs", breadCrumbs);
                    intent.putExtra("navigationCount", childNavigationStack.size()-1);
                    intent.putExtra("childViewController", "NavigationComplianceViewController");
                    startActivity(intent);
                }
            });
        } else if (id == R.id.nav_thought) {
            SetNewViewController("ThoughLeadershipViewController");
            setTitle("Thought Leadership");
            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    childNavigationStack.add(currentRows.get(position ));
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("isChild", true);
                    String breadCrumbs = "Thought Leadership / " + currentRows.get(position).title;
                    intent.putExtra("Breadcrumbs", breadCrumbs);
                    intent.putExtra("navigationCount", childNavigationStack.size()-1);
                    intent.putExtra("childViewController", "ThoughLeadershipViewController");
                    startActivity(intent);
                }
            });
        } else if (id == R.id.nav_bookmarks) {
            // This branch does not set homeActivity and does not call
            // setRequireTouchBeforeDismiss, unlike its MenuItem counterpart.
            SetNewViewController("BookmarksViewController");
            setTitle("Bookmarks");
            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ECSBookmark bookmark = StoredBookmarks.getBookmarks().get(position);

                    if (bookmark.fromViewController.equals("EPA79ViewController")) {
                        Intent intent = new Intent(appContext, WebActivityEPA.class);
                        intent.putExtra("fromViewController", bookmark.fromViewController);
                        intent.putExtra("Breadcrumbs", bookmark.breadcrumbs);
                        intent.putExtra("Title", bookmark.title);
                        intent.putExtra("articleFileName", bookmark.filename);
                        startActivity(intent);
                    } else if (bookmark.fromViewController.equals("EPA80ViewController")) {
                        Intent intent = new Intent(appContext, EPA80.class);
                        intent.putExtra("fromViewController", bookmark.fromViewController);
                        intent.putExtra("Breadcrumbs", bookmark.breadcrumbs);
                        intent.putExtra("Title", bookmark.filename);
                        intent.putExtra("content", bookmark.content);
                        startActivity(intent);
                    } else if (bookmark.fromViewController.equals("SA7ViewController")) {
                        Intent intent = new Intent(appContext, SA7.class);
                        intent.putExtra("Title", bookmark.filename);
                        intent.putExtra("Subtitle", bookmark.subtitle);
                        intent.putExtra("Breadcrumbs", bookmark.breadcrumbs);
                        intent.putExtra("content", bookmark.content);
                        intent.putExtra("fromViewController", bookmark.fromViewController);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(appContext, WebActivity.class);
                        intent.putExtra("Breadcrumbs", bookmark.breadcrumbs);
                        intent.putExtra("fromViewController", bookmark.fromViewController);
                        intent.putExtra("address", bookmark.address);
                        intent.putExtra("title", bookmark.title);
                        intent.putExtra("fileName", bookmark.filename);
                        startActivity(intent);
                    }

                }
            });


            contentListView.setUndoHideDelay(2000);
            contentListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                    // Delete the item from adapter
                    final ContentRow row = adapter.getItem(position);
                    adapter.remove(currentRows.get(position));

                    return new EnhancedListView.Undoable() {
                        @Override
                        public void undo() {
                            adapter.insert(row, position);
                        }

                        @Override
                        public void discard() {
                            // A discarded undoable is one that we can't undo from.
                            // Therefore we need to completely remove the item from storage.
                            StoredBookmarks.removeBookmark(StoredBookmarks.bookmarks.get(position));
                        }

                        @Override
                        public String getTitle() {
                            return "Deleted bookmark";
                        }
                    };
                }
            });
            contentListView.enableSwipeToDismiss();
        } else if (id == R.id.nav_home){
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_regulations) {
            // remember: onClick gets the index of the row.view, so it will index correctly into the
            // regMenu list.
            SetNewViewController("RegulationsMenu");
            setTitle("Regulations");

            contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContentRow row = currentRows.get(position);
                    childNavigationStack.add(row);

                    HashMap<String, Object> rowData = (HashMap<String, Object>)currentRows.get(position).regMenuDict;
                    // we need to get the name to determine if this is EPA 79, 80 or 1090
                    // but it must pass the remembered path back up to MainActivity
                    HashMap<String, Object> menuItem = (HashMap<String, Object>)rowData.get("menuItem");
                    String remembered_path = null;
                    // With no menuItem the target stays EPA80ViewController, and no viewController
                    // fallback is read.
                    String target_vc = "EPA80ViewController";
                    if(menuItem != null)
                    {
                        // look for optional path first
                        if(menuItem.containsKey("dataPath"))
                        {
                            Object objPath = menuItem.get("dataPath");
                            remembered_path = objPath.toString();
                        }
                        else
                            remembered_path = "";
                        Object obj = menuItem.get("storyboardID");
                        target_vc = obj.toString();
                    }

                    if(row.regMenuRowTitle.endsWith("40 CFR 79"))
                        target_vc = "EPA79ViewController";
                    else if(row.regMenuRowTitle.endsWith("40 CFR 80"))
                        target_vc = "EPA80ViewController";
                    else if(row.regMenuRowTitle.endsWith("40 CFR 1090"))
                        target_vc = "EPA1090ViewController";
                    else if(target_vc.equals("CA_Subarticle_7"))
                        target_vc = "SA7ViewController";

                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("isChild", true);
                    intent.putExtra("Title", row.regMenuRowTitle);
                    intent.putExtra("Header", row.regMenuRowSubtitle);
                    // Breadcrumbs here are the row subtitle for every row, whereas the MenuItem
                    // handler sets them only for rows with no target and uses the title.
                    intent.putExtra("Breadcrumbs", row.regMenuRowSubtitle);
                    intent.putExtra("navigationCount", childNavigationStack.size()-1);
                    intent.putExtra("childViewController", target_vc);
                    // if all menu options MUST have a path, we won't have to test this for null
                    intent.putExtra("dataPath", remembered_path);
                    startActivity(intent);
                }
            });
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    /**
     * Removes the text view from its parent, so the layout closes the space it took; it does
     * nothing when the view is already detached.
     */
    public void HideBreadcrumbs(){
        if(breadcrumbsTextView != null){
            if(breadcrumbsTextView.getParent() != null){
                ((ViewManager)breadcrumbsTextView.getParent()).removeView(breadcrumbsTextView);
            }
        }
    }

    /**
     * The view is detached first because Android throws when addView is given a view that already
     * has a parent.
     */
    public void ShowBreadcrumbs(){
        HideBreadcrumbs();
        relativeLayout.addView(breadcrumbsTextView);
    }

    /**
     * Sets only the text; the view shows only after ShowBreadcrumbs has attached it.
     */
    public void SetBreadcrumbsText(String breadcrumbsString){
        breadcrumbsTextView.setText(breadcrumbsString);
    }

    /**
     * Returns the current time as "yyyy-MM-dd HH:mm:ss +0000" in GMT. It also sets GMT as the
     * process-wide default time zone, which every later default-zone date formatting in the app
     * then uses.
     */
    private String getDate() {
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        TimeZone.setDefault(timeZone);
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String currDate = simpleDate.format(Calendar.getInstance(TimeZone.getDefault()).getTime());
        simpleDate = new SimpleDateFormat("HH:mm:ss");
        String currTime = simpleDate.format(Calendar.getInstance(TimeZone.getDefault()).getTime());
        return currDate + " " + currTime + " +0000";
    }
}
