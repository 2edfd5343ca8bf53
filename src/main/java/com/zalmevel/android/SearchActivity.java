/*
 * Loads regulation, compliance-directory and thought-leadership entries from Firebase Realtime
 * Database into in-memory lists, and filters them as the user types in the toolbar search field.
 * onCreate reads the "scope" extra, which decides which Initialize* methods register listeners.
 * Each listener rebuilds its own list whenever its node's snapshot changes. onCreateOptionsMenu
 * wires the SearchView so that each text change or submit calls UpdateListForQuery. That method
 * rebuilds the shared rows list from the lists that match the scope and installs a click handler
 * that maps a result back to its source entry and opens a detail screen. Listeners are kept in a
 * map and removed in onDestroy.
 */
package com.zalmevel.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The scope string stays fixed for the activity's life, and each branch in onCreate,
 * onCreateOptionsMenu and UpdateListForQuery compares it against the same seven literal values, so
 * a new scope has to be added in all three places to load data, show a hint and return results.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * The list that shows search results; UpdateListForQuery replaces its item-click handler each
     * time a query of three or more characters runs for a known scope.
     */
    private ListView searchListView = null;
    /**
     * Per-source entry lists, created empty in onCreate and refilled by the matching listener on
     * each snapshot; a list stays empty when its Initialize method is not called for the current
     * scope.
     */
    private ArrayList<ContentRow> epa79Rows = null;
    private ArrayList<ContentRow> epa80Rows = null;
    private ArrayList<ContentRow> epa1090Rows = null;
    private ArrayList<ContentRow> sa7Rows = null;
    private ArrayList<ContentRow> complianceRows = null;
    private ArrayList<ContentRow> thoughtLeadershipRows = null;

    /**
     * Built on the same rows list instance, so UpdateListForQuery edits rows directly and then
     * only has to call notifyDataSetChanged.
     */
    private SearchArrayAdapter searchArrayAdapter;

    /**
     * Visible search results; the position a click handler receives indexes this list, and each
     * SearchRow then points into one of the entry lists.
     */
    private ArrayList<SearchRow> rows ;

    /**
     * Stays null until onCreateOptionsMenu runs.
     */
    private SearchView searchView = null;

    /**
     * Scope that selects the data sources, the query hint and the search branch; it is set once in
     * onCreate.
     */
    private String CurrentSearchController = "";

    // The lasting listeners of the Initialize* methods, with the node each listens on.
    private final HashMap<ValueEventListener, DatabaseReference> listeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setTitle("ECS");
        // The lists must exist before any listener is registered below, because each onDataChange
        // clears them and appends to them directly.
        epa79Rows = new ArrayList<>();
        epa80Rows = new ArrayList<>();
        epa1090Rows = new ArrayList<>();
        sa7Rows = new ArrayList<>();
        complianceRows = new ArrayList<>();
        thoughtLeadershipRows =new ArrayList<>();
        searchListView = findViewById(R.id.listViewSearch);

        // Default scope, used when the launching intent carries no "scope" extra.
        CurrentSearchController = "EPA80ViewController";
        if(getIntent().getStringExtra("scope") != null)
        {
            CurrentSearchController = getIntent().getStringExtra("scope");
        }

        rows = new ArrayList<>();
        // The adapter is bound before any data loads, so the list starts empty and is filled only
        // by UpdateListForQuery.
        searchArrayAdapter = new SearchArrayAdapter(this, rows);
        searchListView.setAdapter(searchArrayAdapter);

        // Only the sources this scope searches get listeners. RegulationsMenu loads all four
        // regulation lists because its search spans them, and an unrecognized scope registers
        // nothing, so each query then returns an empty list.
        if(CurrentSearchController.equals("NavigationComplianceViewController"))
        {
            InitializeComplianceDirectory();
        }
        else if(CurrentSearchController.equals("ThoughLeadershipViewController"))
        {
            InitializeThoughtLeadership();
        }
        else if(CurrentSearchController.equals("RegulationsMenu"))
        {
            InitializePart79();
            InitializePart80();
            InitializePart1090();
            InitializeSA7();
        }
        else if(CurrentSearchController.equals("EPA79ViewController"))
        {
            InitializePart79();
        }
        else if(CurrentSearchController.equals("EPA80ViewController"))
        {
            InitializePart80();
        }
        else if(CurrentSearchController.equals("EPA1090ViewController"))
        {
            InitializePart1090();
        }
        else if(CurrentSearchController.equals("SA7ViewController"))
        {
            InitializeSA7();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the search menu and takes the SearchView from its search item as the action
        // view.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_searchButton);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Expands the search field at once instead of showing only the icon.
        searchView.setIconified(false);

        // Hint text per scope; for an unrecognized scope no hint is set.
        if(CurrentSearchController.equals("NavigationComplianceViewController"))
        {
            searchView.setQueryHint("Search Colpliance Directory");
        }
        else if(CurrentSearchController.equals("ThoughLeadershipViewController"))
        {
            searchView.setQueryHint("Search Thought Leadership");
        }
        else if(CurrentSearchController.equals("RegulationsMenu"))
        {
            searchView.setQueryHint("Search EPA & CA Regulations");
        }
        else if(CurrentSearchController.equals("EPA79ViewController"))
        {
            searchView.setQueryHint("Search EPA Title 40 Part 79");
        }
        else if(CurrentSearchController.equals("EPA80ViewController"))
        {
            searchView.setQueryHint("Search EPA Title 40 Part 80");
        }
        else if(CurrentSearchController.equals("EPA1090ViewController"))
        {
            searchView.setQueryHint("Search EPA Title 40 Part 1090");
        }
        else if(CurrentSearchController.equals("SA7ViewController"))
        {
            searchView.setQueryHint("Search CA Low Carbon Fuel Standards");
        }
        // listening to search query text change

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and each text change run the same filtering, so the results follow every
                // keystroke.
                UpdateListForQuery(query);
                // Returning false leaves the SearchView's own default handling of a submit in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                UpdateListForQuery(query);
                return false;
            }
        });



        return super.onCreateOptionsMenu(menu);
    }

    //Data Intialization

    public void InitializePart79()
    {
        // Results arrive asynchronously, and each delivery of the snapshot refills epa79Rows. A
        // query typed before the first delivery finds nothing, and the visible list only changes
        // on the next query change.
        listen(MainActivity.myDataRefv2, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first so that a repeated snapshot delivery replaces the entries rather
                // than adding them twice.
                epa79Rows.clear();

                // Walks the sections under Title40Part79 of myDataRefv2 and flattens each
                // section's items into one list in section order.
                for (DataSnapshot section : dataSnapshot.child("Title40Part79").getChildren()) {

                    // The section label joins the section's title and short subtitle; e.g. title
                    // "A" and short subtitle "B" give "A - B".
                    String part =  section.child("title").getValue(String.class) + " - " + section.child("shortSubtitle").getValue(String.class);

                    for (DataSnapshot child : section.child("items").getChildren()) {
                        ContentRow tempcr = new ContentRow();

                        tempcr.rowType = "EPA80";
                        tempcr.sectionTitle = part;

                        tempcr.ArticleNumber = child.child("title").getValue(String.class);
                        tempcr.content = child.child("content").getValue(String.class);
                        // Here the item title comes from the item's subtitle field; parts 80 and
                        // 1090 read shortSubtitle instead.
                        tempcr.title = child.child("subtitle").getValue(String.class);
                        // Matched text is the item title, the content and the section label joined
                        // by " - ", so a query can hit any of the three.
                        tempcr.searchTarget = tempcr.title + " - " + tempcr.content +" - " +tempcr.sectionTitle;
                        epa79Rows.add(tempcr);
                    }
                }
            }

            // A cancelled read leaves the list as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void InitializePart80()
    {
        listen(MainActivity.myDataRefv2, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Replaces the previous snapshot's entries.
                epa80Rows.clear();

                // Same flattening as part 79, but it reads Title40Part80.
                for (DataSnapshot section : dataSnapshot.child("Title40Part80").getChildren()) {

                    // The section label is only the section's short subtitle.
                    String part =   section.child("shortSubtitle").getValue(String.class);

                    for (DataSnapshot child : section.child("items").getChildren()) {
                        ContentRow tempcr = new ContentRow();

                        tempcr.rowType = "EPA80";
                        tempcr.sectionTitle = part;

                        tempcr.ArticleNumber = child.child("title").getValue(String.class);
                        tempcr.content = child.child("content").getValue(String.class);
                        // The item title is read from the item's shortSubtitle.
                        tempcr.title = child.child("shortSubtitle").getValue(String.class);
                        // The search text has the same three-part shape as part 79, so the query
                        // logic treats all three EPA lists alike.
                        tempcr.searchTarget = tempcr.title + " - " + tempcr.content +" - " +tempcr.sectionTitle;
                        epa80Rows.add(tempcr);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void InitializePart1090()
    {
        listen(MainActivity.myDataRefv2, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                epa1090Rows.clear();

                // Same structure as part 80, reading Title40Part1090.
                for (DataSnapshot section : dataSnapshot.child("Title40Part1090").getChildren()) {

                    String part =   section.child("shortSubtitle").getValue(String.class);

                    for (DataSnapshot child : section.child("items").getChildren()) {
                        ContentRow tempcr = new ContentRow();

                        tempcr.rowType = "EPA80";
                        tempcr.sectionTitle = part;

                        tempcr.ArticleNumber = child.child("title").getValue(String.class);
                        tempcr.content = child.child("content").getValue(String.class);
                        // The item title is read from shortSubtitle, as in part 80.
                        tempcr.title = child.child("shortSubtitle").getValue(String.class);
                        tempcr.searchTarget = tempcr.title + " - " + tempcr.content +" - " +tempcr.sectionTitle;
                        epa1090Rows.add(tempcr);
                    }
                }
            }

            // A cancelled read leaves the list as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void InitializeSA7()
    {
        // Reads from myDataRef, not from myDataRefv2 as the EPA parts do.
        listen(MainActivity.myDataRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sa7Rows.clear();

                // Each child of CASubarticle7 is one article and one row, with no section level in
                // between.
                for (DataSnapshot article : dataSnapshot.child("CASubarticle7").getChildren()) {


                    ContentRow tempcr = new ContentRow();
                    tempcr.rowType = "epa80row";

                    // docCitation serves as the article number here and, below, as the section
                    // title shown in the results.
                    tempcr.ArticleNumber = article.child("docCitation").getValue(String.class);
                    tempcr.content = article.child("contentHTML").getValue(String.class);
                    tempcr.title = article.child("docTitle").getValue(String.class);

                    // Drop the first two words of the document title
                    String[] words = tempcr.title.trim().split("\\s+");
                    // Blanking the first two slots, joining with spaces and trimming removes those
                    // words; e.g. "A B C D" splits into four words, becomes ["", "", "C", "D"],
                    // joins to "  C D" and trims to "C D".
                    words[0] = "";
                    words[1] = "";
                    tempcr.title = TextUtils.join(" ",words).trim();
                    tempcr.sectionTitle = article.child("docCitation").getValue(String.class);
                    // The search text is the stored searchIndex field, taken as it is rather than
                    // built from the title and content.
                    tempcr.searchTarget = article.child("searchIndex").getValue(String.class);
                    sa7Rows.add(tempcr);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void InitializeComplianceDirectory()
    {
        // Reads ComplianceDirectory from myDataRef three levels deep: sections, their
        // Subcategories, and each subcategory's Documents.
        listen(MainActivity.myDataRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                complianceRows.clear();
                for (DataSnapshot section : dataSnapshot.child("ComplianceDirectory").getChildren()) {

                    String sectionTitle = section.child("itemTitle").getValue(String.class);

                    for (DataSnapshot category : section.child("Subcategories").getChildren()) {

                        String subtitle = category.child("itemTitle").getValue(String.class);

                        for (DataSnapshot child : category.child("Documents").getChildren()) {

                            // Only documents become rows; the section and subcategory titles are
                            // copied into each one.
                            ContentRow tempcr = new ContentRow();
                            tempcr.rowType = "complianceDocument";
                            tempcr.address = child.child("address").getValue(String.class);
                            tempcr.itemTitle = child.child("itemTitle").getValue(String.class);
                            tempcr.sectionTitle = sectionTitle;
                            tempcr.sectionSubtitle = subtitle;
                            // The search text is the subcategory title plus the document title;
                            // the section title and the address are not searched.
                            tempcr.searchTarget = tempcr.sectionSubtitle + " - " + tempcr.itemTitle;
                            complianceRows.add(tempcr);
                        }
                    }
                }


            }

            // A cancelled read leaves the list as it was.
            @Override
            public void onCancelled(DatabaseError error) {

            }

        });
    }

    public void InitializeThoughtLeadership()
    {
        // Reads from myRef, a third database reference, under the ThoughLeadershipViewController
        // node.
        listen(MainActivity.myRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                thoughtLeadershipRows.clear();

                for (DataSnapshot section : dataSnapshot.child("ThoughLeadershipViewController").getChildren()) {

                    String sectionTitle = section.child("title").getValue(String.class);
                    // Store Items


                    for (DataSnapshot child : section.child("items").getChildren()) {

                        // Each item is one row, and the section title is stored in its subtitle
                        // field.
                        ContentRow tempcr = new ContentRow();
                        tempcr.rowType = "thoughtLeadershipChild";
                        tempcr.file = child.child("file").getValue(String.class);
                        tempcr.title = child.child("title").getValue(String.class);
                        tempcr.subtitle = sectionTitle;
                        tempcr.date = child.child("date").getValue(String.class);
                        tempcr.forSearch = child.child("forSearch").getValue(String.class);
                        tempcr.ScreenTitle = child.child("ScreenTitle").getValue(String.class);
                        // Only the title and the date are searched, so a query can match either
                        // the title or the date text.
                        tempcr.searchTarget = tempcr.title + " - " + tempcr.date;
                        thoughtLeadershipRows.add(tempcr);
                    }

                }


            }

            @Override
            public void onCancelled(DatabaseError error) {

            }

        });
    }

    /** Registers a lasting listener that onDestroy removes again. */
    private void listen(DatabaseReference reference, ValueEventListener listener) {
        // addValueEventListener returns the listener it was given, so the map key is that listener
        // and the value is its node. Keys stay distinct because each Initialize call builds a new
        // listener object, even when several listeners share one node, as they do for
        // RegulationsMenu.
        listeners.put(reference.addValueEventListener(listener), reference);
    }

    @Override
    protected void onDestroy() {
        // Detaches each registered listener from its node so that no snapshot refills the lists
        // after the activity is destroyed.
        for (Map.Entry<ValueEventListener, DatabaseReference> listener : listeners.entrySet()) {
            listener.getValue().removeEventListener(listener.getKey());
        }
        super.onDestroy();
    }

    public void UpdateListForQuery(String query)
    {

        // Results are rebuilt from scratch on each call; nothing carries over from the previous
        // query.
        rows.clear();

        // Fewer than three non-space characters show an empty list; e.g. " ab " trims to "ab"
        // (length 2) and returns early, while "abc" is searched.
        if(query.trim().length() < 3)
        {
            // Still notifies so that the cleared list is redrawn.
            searchArrayAdapter.notifyDataSetChanged();
            return;
        }

        // The scope branches are separate ifs rather than else-ifs, but at most one of them runs,
        // since the scope equals at most one of the literals.
        if(CurrentSearchController.equals("ThoughLeadershipViewController"))
        {
            for (ContentRow cr : thoughtLeadershipRows
                    ) {
                // Matching is a case-insensitive substring test that uses the untrimmed query, so
                // any leading or trailing spaces in the query must also appear in the search text.
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    // The result shows the section title above the item title.
                    newRow.title =cr.subtitle;
                    newRow.subtitle = cr.title;
                    // indexOf looks the entry up again in its list to record its position for the
                    // click handler.
                    newRow.ContentRowIndex = thoughtLeadershipRows.indexOf(cr);
                    rows.add(newRow);
                }

            }

            // Replaces any earlier click handler; the clicked position indexes rows, whose stored
            // index then selects the entry.
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    ContentRow cr = thoughtLeadershipRows.get(rows.get(position).ContentRowIndex);

                    // Opens the entry's file in WebActivity, with a breadcrumb built from its
                    // title.
                    Intent intent = new Intent(MainActivity.appContext, WebActivity.class);
                    intent.putExtra("fileName",cr.file);
                    intent.putExtra("title", "Thought Leadership");
                    intent.putExtra("Breadcrumbs","Search / "+ cr.title);
                    intent.putExtra("fromViewController", "thoughtLeadershipChild");
                    startActivity(intent);

                }
            });
        }

        if(CurrentSearchController.equals("NavigationComplianceViewController"))
        {
            for (ContentRow cr : complianceRows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    // The result title joins the subcategory and the document title with a space,
                    // and the subtitle is the section title.
                    newRow.title =cr.sectionSubtitle +" " + cr.itemTitle;
                    newRow.subtitle = cr.sectionTitle;
                    newRow.ContentRowIndex = complianceRows.indexOf(cr);
                    rows.add(newRow);
                }

            }

            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    ContentRow cr = complianceRows.get(rows.get(position).ContentRowIndex);

                    // A tap on a document that has no address does nothing.
                    if(cr.address != null)
                    {
                        Intent intent = new Intent(MainActivity.appContext, WebActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing WebActivity in the task
                        // forward by closing the activities above it, instead of stacking a new
                        // one on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("address",cr.address);
                        intent.putExtra("title", "Compliance Directory");
                        intent.putExtra("Breadcrumbs","Search / "+ cr.itemTitle);
                        intent.putExtra("fromViewController", "NavigationComplianceViewController");
                        startActivity(intent);
                    }

                }
            });
        }

        if(CurrentSearchController.equals("EPA79ViewController"))
        {
            // count advances for each entry, matched or not, so it always equals the entry's
            // position; e.g. with matches at entries 1 and 3, the results get indices 1 and 3.
            int count = 0;
            for (ContentRow cr : epa79Rows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    newRow.title =cr.sectionTitle;
                    newRow.subtitle = cr.title;
                    newRow.ContentRowIndex = count;
                    newRow.scope = "EPA79ViewController";
                    rows.add(newRow);
                }

                count ++;
            }

            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The stored index is a position in epa79Rows, taken from the result at the
                    // clicked position.
                    ContentRow cr = epa79Rows.get(rows.get(position).ContentRowIndex);

                    // Part 79 entries open in the EPA80 screen like parts 80 and 1090, which
                    // receive the content and the article number.
                    Intent intent = new Intent(MainActivity.appContext, EPA80.class);
                    intent.putExtra("content", cr.content);
                    intent.putExtra("Title", cr.ArticleNumber);
                    intent.putExtra("Breadcrumbs","Search / "+cr.title);
                    startActivity(intent);
                }
            });
        }

        if(CurrentSearchController.equals("EPA80ViewController"))
        {
            // Same position counting as the part 79 branch.
            int count = 0;
            for (ContentRow cr : epa80Rows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    newRow.title =cr.sectionTitle;
                    // The subtitle starts with the article number; e.g. article "N" and title "T"
                    // give "N - T".
                    newRow.subtitle = cr.ArticleNumber +" - "+cr.title;
                    newRow.ContentRowIndex = count;
                    newRow.scope = "EPA80ViewController";
                    rows.add(newRow);
                }

                count ++;
            }

            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    ContentRow cr = epa80Rows.get(rows.get(position).ContentRowIndex);

                    Intent intent = new Intent(MainActivity.appContext, EPA80.class);
                    intent.putExtra("content", cr.content);
                    intent.putExtra("Title", cr.ArticleNumber);
                    intent.putExtra("Breadcrumbs","Search / "+cr.title);
                    startActivity(intent);
                }
            });
        }

        if(CurrentSearchController.equals("EPA1090ViewController"))
        {
            // Same position counting and result format as the part 80 branch.
            int count = 0;
            for (ContentRow cr : epa1090Rows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    newRow.title =cr.sectionTitle;
                    newRow.subtitle = cr.ArticleNumber +" - "+cr.title;
                    newRow.ContentRowIndex = count;
                    newRow.scope = "EPA1090ViewController";
                    rows.add(newRow);
                }

                count ++;
            }

            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Part 1090 entries open in the same screen with the same extras as parts 79
                    // and 80.
                    ContentRow cr = epa1090Rows.get(rows.get(position).ContentRowIndex);

                    Intent intent = new Intent(MainActivity.appContext, EPA80.class);
                    intent.putExtra("content", cr.content);
                    intent.putExtra("Title", cr.ArticleNumber);
                    intent.putExtra("Breadcrumbs","Search / "+cr.title);
                    startActivity(intent);
                }
            });
        }

        if(CurrentSearchController.equals("SA7ViewController"))
        {
            // Same position counting as the other regulation branches.
            int count = 0;
            for (ContentRow cr : sa7Rows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    // The result shows the citation as its title and the shortened document title
                    // beneath it.
                    newRow.subtitle = cr.title;
                    newRow.title = cr.sectionTitle;
                    newRow.ContentRowIndex = count;
                    newRow.scope = "SA7ViewController";
                    rows.add(newRow);
                }

                count ++;
            }

            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    ContentRow cr = sa7Rows.get(rows.get(position).ContentRowIndex);

                    Intent intent = new Intent(MainActivity.appContext, SA7.class);
                    intent.putExtra("Title", cr.sectionTitle);
                    intent.putExtra("Subtitle", cr.title);
                    // The breadcrumb shortens a citation that starts with "17 CCR §" so that it
                    // starts with "§" instead.
                    intent.putExtra("Breadcrumbs","Search / "+cr.sectionTitle.replace("17 CCR \u00a7", "\u00a7"));
                    intent.putExtra("content", cr.content );
                    startActivity(intent);
                }
            });
        }

        // Combines the four regulation lists in a fixed order (parts 79, 80 and 1090, then SA7),
        // and formats each entry as its single-scope branch does.
        if(CurrentSearchController.equals("RegulationsMenu"))
        {
            int count = 0;
            for (ContentRow cr : epa79Rows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    newRow.title =cr.sectionTitle;
                    newRow.subtitle = cr.title;
                    newRow.ContentRowIndex = count;
                    // scope records which list the index belongs to, because the combined results
                    // mix entries from four lists.
                    newRow.scope = "EPA79ViewController";
                    rows.add(newRow);
                }

                count ++;
            }

            // count restarts for each list because ContentRowIndex is a position within the
            // entry's own list, not within the combined results.
            count = 0;
            for (ContentRow cr : epa80Rows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    newRow.title =cr.sectionTitle;
                    newRow.subtitle = cr.ArticleNumber +" - "+cr.title;
                    newRow.ContentRowIndex = count;
                    newRow.scope = "EPA80ViewController";
                    rows.add(newRow);
                }

                count ++;
            }

            count = 0;
            for (ContentRow cr : epa1090Rows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    newRow.title =cr.sectionTitle;
                    newRow.subtitle = cr.ArticleNumber +" - "+cr.title;
                    newRow.ContentRowIndex = count;
                    newRow.scope = "EPA1090ViewController";
                    rows.add(newRow);
                }

                count ++;
            }

            count = 0;
            for (ContentRow cr : sa7Rows
            ) {
                if (cr.searchTarget.toLowerCase().contains(query.toLowerCase())) {

                    SearchRow newRow = new SearchRow();
                    newRow.subtitle = cr.title;
                    newRow.title = cr.sectionTitle;
                    newRow.ContentRowIndex = count;
                    newRow.scope = "SA7ViewController";
                    rows.add(newRow);
                }

                count ++;
            }



            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The row's scope picks the source list; e.g. with two part 79 matches and one
                    // part 80 match, position 2 carries scope EPA80ViewController and an index
                    // into epa80Rows.
                    SearchRow tempSr = rows.get(position);

                    if(tempSr.scope.equals("EPA79ViewController"))
                    {
                        ContentRow cr = epa79Rows.get(rows.get(position).ContentRowIndex);

                        Intent intent = new Intent(MainActivity.appContext, EPA80.class);
                        intent.putExtra("content", cr.content);
                        intent.putExtra("Title", cr.ArticleNumber);
                        intent.putExtra("Breadcrumbs","Search / "+cr.title);
                        startActivity(intent);
                    }

                    else if(tempSr.scope.equals("EPA80ViewController"))
                    {
                        ContentRow cr = epa80Rows.get(rows.get(position).ContentRowIndex);

                        Intent intent = new Intent(MainActivity.appContext, EPA80.class);
                        intent.putExtra("content", cr.content);
                        intent.putExtra("Title", cr.ArticleNumber);
                        intent.putExtra("Breadcrumbs","Search / "+cr.title);
                        startActivity(intent);
                    }
                    else if(tempSr.scope.equals("EPA1090ViewController"))
                    {
                        ContentRow cr = epa1090Rows.get(rows.get(position).ContentRowIndex);

                        Intent intent = new Intent(MainActivity.appContext, EPA80.class);
                        intent.putExtra("content", cr.content);
                        intent.putExtra("Title", cr.ArticleNumber);
                        intent.putExtra("Breadcrumbs","Search / "+cr.title);
                        startActivity(intent);
                    }
                    else if(tempSr.scope.equals("SA7ViewController"))
                    {
                        ContentRow cr = sa7Rows.get(rows.get(position).ContentRowIndex);

                        Intent intent = new Intent(MainActivity.appContext, SA7.class);
                        intent.putExtra("Title", cr.sectionTitle);
                        intent.putExtra("Subtitle", cr.title);
                        intent.putExtra("Breadcrumbs","Search / "+cr.sectionTitle);
                        intent.putExtra("content", cr.content );
                        startActivity(intent);
                    }

                }
            });
        }




        // Redraws the list with whatever rows the matching branch added.
        searchArrayAdapter.notifyDataSetChanged();

    }
}
