/*
 * Checks search under Robolectric: opening it from a list's toolbar icon, the scope strings an
 * Intent can give SearchActivity, and that each scope's hits open the right article. query is the
 * shared step. It types into the activity's SearchView without submitting, lets the main looper
 * run, and reads back the rows of the results list. One test also checks that destroying a search
 * leaves no database listeners behind.
 */
package com.zalmevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Search, scoped to the list whose search icon opened it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {
    static List<String> query(SearchActivity search, String text) throws Exception {
        ((SearchView) field(search, "searchView")).setQuery(text, false);
        idle();
        return rows((ListView) search.findViewById(R.id.listViewSearch));
    }

    @Test
    public void searchIconOpensSearchScopedToTheList() throws Exception {
        MainActivity activity = launch();
        MainActivityTest.choose(activity, R.id.nav_about);
        // About hides the search icon, while Thought Leadership shows it, and the search it opens
        // names that list in its hint.
        assertFalse(RegulationsTest.searchShown(activity));
        MainActivityTest.choose(activity, R.id.nav_thought);
        assertTrue(RegulationsTest.searchShown(activity));

        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        SearchActivity search = (SearchActivity) follow(activity);
        assertEquals("Search Thought Leadership", ((SearchView) field(search, "searchView")).getQueryHint().toString());
        // Two letters find nothing even though Fuel Outlook contains ou, while OUTLOOK in capitals
        // matches, so matching ignores case.
        assertEquals(List.of(), query(search, "ou"));
        assertEquals(List.of("Fuel Markets | Fuel Outlook 2026"), query(search, "OUTLOOK"));

        ((ListView) search.findViewById(R.id.listViewSearch)).performItemClick(null, 0, 0);
        Activity article = follow(search);
        assertTrue(article instanceof WebActivity);
        // The breadcrumb is Search followed by the hit's text after the bar.
        assertEquals("Search / Fuel Outlook 2026", RegulationsTest.text(article, R.id.textViewBreadcrumbs));
    }

    @Test
    public void aClosedSearchNoLongerListensToTheDatabase() throws Exception {
        launch();
        // setup creates, starts and resumes the activity, and idle runs what it posted to the main
        // looper before it is destroyed.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("scope", "RegulationsMenu")).setup();
        idle();
        controller.destroy();
        // The sum is 0 only when neither the DataV2 path nor the Data path still has a listener
        // after destroy.
        assertEquals(0, AccountTest.listeners("DataV2") + AccountTest.listeners("Data"));
    }

    @Test
    public void eachScopeMatchesItsOwnTextAndOpensTheArticle() throws Exception {
        launch();
        // scope, query, hits, the title of the first hit's article
        Object[][] cases = {
                {"NavigationComplianceViewController", "sulfur", List.of("Gasoline Gasoline Sulfur Limits | Fuel Quality"), "Compliance Directory"},
                {"EPA79ViewController", "registration", List.of("Subpart B - Registration Procedures | Scope of registration"), "§ 79.10"},
                {"EPA80ViewController", "Sulfur", List.of("General Provisions | § 80.1 - Scope"), "§ 80.1"},
                {"EPA1090ViewController", "benzene", List.of("Gasoline Standards | § 1090.200 - Benzene Standards"), "§ 1090.200"},
                {"SA7ViewController", "acronyms", List.of("17 CCR § 95481 | Definitions and Acronyms"), "17 CCR § 95481"},
                {"RegulationsMenu", "scope", List.of("Subpart B - Registration Procedures | Scope of registration",
                        "General Provisions | § 80.1 - Scope", "General Provisions | § 1090.1 - Applicability and Scope",
                        "17 CCR § 95480 | Purpose and Scope"), "§ 79.10"}};
        for (Object[] scope : cases) {
            SearchActivity search = start(SearchActivity.class, new Intent().putExtra("scope", (String) scope[0]));
            // Every scope answers ab with no rows before its own query is tried.
            assertEquals(scope[0] + " ab", List.of(), query(search, "ab"));
            assertEquals((String) scope[0], scope[2], query(search, (String) scope[1]));
            List<?> hits = (List<?>) scope[2];
            ListView results = search.findViewById(R.id.listViewSearch);
            // Tapping the first hit opens its article, whose title is the case's fourth entry.
            results.performItemClick(null, 0, 0);
            assertEquals((String) scope[0], scope[3], follow(search).getTitle());
            // In the Regulations scope each hit opens from its own part.
            if (hits.size() == 4) {
                String[] titles = {"§ 79.10", "§ 80.1", "§ 1090.1", "17 CCR § 95480"};
                // Starts at 1 because hit 0 was opened above; titles[0] just repeats that case's
                // expected title.
                for (int i = 1; i < 4; i++) {
                    results.performItemClick(null, i, i);
                    assertEquals(titles[i], follow(search).getTitle());
                }
            }
        }
    }
}
