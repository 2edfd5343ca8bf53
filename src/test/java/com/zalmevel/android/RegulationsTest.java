/*
 * Drives the Regulations section under Robolectric, from the drawer down to the article screens,
 * checking rows, titles, breadcrumbs and the Intents that taps start. regulations gives a launched
 * MainActivity showing the menu. open taps a row and continues with the screen that tap started.
 * Every list level is itself a MainActivity, so the tests chain open calls, cast to MainActivity
 * for lists, and check the concrete article class at the end. text and searchShown then read views
 * of whatever activity is reached.
 */
package com.zalmevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The regulations menu, EPA 79 / 80 / 1090, the CA Low Carbon Fuel Standard and recent updates. */
@RunWith(RobolectricTestRunner.class)
public class RegulationsTest extends AppTestSupport {
    /**
     * Every test that starts from the menu calls this, so each one gets its own launched activity
     * with the Regulations drawer item chosen.
     */
    static MainActivity regulations() {
        MainActivity activity = launch();
        MainActivityTest.choose(activity, R.id.nav_regulations);
        return activity;
    }

    /** Taps a row of the list and starts the screen it asks for. */
    static Activity open(MainActivity list, int position) throws Exception {
        // The click leaves a started Intent recorded, which the menu test reads with
        // getNextStartedActivity; follow turns it into the next screen.
        click(list.contentListView, position);
        return follow(list);
    }

    /**
     * A missing id gives a NullPointerException at getText, and a view of another type gives a
     * ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean searchShown(Activity activity) {
        // The search icon is the toolbar item R.id.action_settings, and its visibility tells
        // whether the current list offers search.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings).isVisible();
    }

    @Test
    public void menuListsRowsAndRoutesEachToItsScreen() {
        MainActivity activity = regulations();
        assertEquals("Regulations", activity.getTitle());
        List<String> rows = rows(activity.contentListView);
        assertEquals(6, rows.size());
        assertEquals("Registration of Fuels 40 CFR 79 | REGISTRATION OF FUELS AND FUEL ADDITIVES", rows.get(0));
        View row = activity.contentListView.getAdapter().getView(0, null, activity.contentListView);
        assertNotNull(((ImageView) row.findViewById(R.id.regulationsMenuRowIcon)).getDrawable());
        assertTrue(searchShown(activity));

        // One expected controller per row, by position: rows 4 and 5 both open the recent-updates
        // controller, and only row 5 also carries breadcrumbs.
        String[] targets = {"EPA79ViewController", "EPA80ViewController", "EPA1090ViewController", "SA7ViewController",
                "RecentRegUpdatesViewController", "RecentRegUpdatesViewController"};
        for (int i = 0; i < targets.length; i++) {
            click(activity.contentListView, i);
            // getNextStartedActivity hands back and removes the oldest recorded Intent, so each
            // pass of the loop reads the Intent of its own click.
            Intent child = shadowOf(activity).getNextStartedActivity();
            assertTrue(child.getBooleanExtra("isChild", false));
            assertEquals(targets[i], child.getStringExtra("childViewController"));
            assertEquals(activity.currentRows.get(i).regMenuRowTitle, child.getStringExtra("Title"));
            // navigationCount is the index of the tapped row in the static childNavigationStack.
            // With a stack of size n after the click, the extra must be n - 1, and that slot must
            // hold the very row tapped.
            assertEquals(MainActivity.childNavigationStack.size() - 1, child.getIntExtra("navigationCount", -1));
            assertEquals(activity.currentRows.get(i), MainActivity.childNavigationStack.get(child.getIntExtra("navigationCount", -1)));
            // Only a row without menuItem gets breadcrumbs: its own title.
            assertEquals(i == 5 ? "Update History" : null, child.getStringExtra("Breadcrumbs"));
        }
    }

    @Test
    public void menuReopenedFromAnArticleDrawerRoutesRowsLikeTheDrawer() throws Exception {
        // Three taps on row 1 go from the menu to the EPA 80 subparts, then past the header to
        // Subpart A's sections, then past the header to the § 80.1 article.
        Activity article = open((MainActivity) open((MainActivity) open(regulations(), 1), 1), 1);
        MainActivityTest.choose(article, R.id.nav_regulations);
        MainActivity menu = (MainActivity) follow(article);
        // The last row has no menuItem: its own viewController names the list.
        MainActivity updates = (MainActivity) open(menu, 5);
        assertEquals(List.of("All regulation updates", "March 3, 2026", "January 10, 2026"), rows(updates.contentListView));
        assertEquals("Update History", updates.breadcrumbsTextView.getText().toString());
    }

    @Test
    public void epaPartsListSubpartsThenSectionsThenTheArticle() throws Exception {
        // Each entry is one EPA part: the subpart row, the section row, the first breadcrumb
        // segment and the article body.
        String[][] parts = {
                {"Subpart A | General Provisions", "§ 79.1 | Applicability", "REGISTRATION OF FUELS AND FUEL ADDITIVES", "This part applies to motor vehicle fuels."},
                {"Subpart A | General Provisions", "§ 80.1 | Scope", "REGULATIONS OF FUELS AND FUEL ADDITIVES", "This part covers gasoline sulfur limits."},
                {"Subpart A | General Provisions", "§ 1090.1 | Applicability and Scope", "REGULATION OF FUELS, FUEL ADDITIVES, AND REGULATED BLENDSTOCKS", "This part applies to fuels and blendstocks."}};
        String[] regulationsSubtitles = {"REGISTRATION OF FUELS AND FUEL ADDITIVES", "REGULATION OF FUELS AND FUEL ADDITIVES",
                "REGULATION OF FUELS, FUEL ADDITIVES, AND REGULATED BLENDSTOCKS"};
        for (int part = 0; part < parts.length; part++) {
            // The menu row's subtitle heads the list of subparts, and ignores taps.
            MainActivity subparts = (MainActivity) open(regulations(), part);
            // Row 0 of each subparts list is the menu row's subtitle and row 1 is Subpart A, with
            // three rows in all.
            assertEquals(List.of(regulationsSubtitles[part], parts[part][0]), rows(subparts.contentListView).subList(0, 2));
            assertEquals(3, rows(subparts.contentListView).size());
            assertTrue(searchShown(subparts));
            click(subparts.contentListView, 0);
            assertNull("the header row ignores taps", shadowOf(subparts).getNextStartedActivity());

            MainActivity sections = (MainActivity) open(subparts, 1);
            assertEquals("Subpart A", sections.getTitle());
            // The breadcrumb joins the part's heading with the subpart name after the bar, e.g.
            // REGISTRATION OF FUELS AND FUEL ADDITIVES / General Provisions for part 79.
            assertEquals(parts[part][2] + " / General Provisions", sections.breadcrumbsTextView.getText().toString());
            assertEquals("General Provisions", rows(sections.contentListView).get(0));
            assertEquals(parts[part][1], rows(sections.contentListView).get(1));
            click(sections.contentListView, 0);
            assertNull("the header row ignores taps", shadowOf(sections).getNextStartedActivity());

            Activity article = open(sections, 1);
            assertTrue(article instanceof EPA80);
            // split takes a regex, so the bar is escaped; § 79.1 | Applicability gives the title §
            // 79.1.
            assertEquals(parts[part][1].split(" \\| ")[0], article.getTitle());
            assertEquals("General Provisions", text(article, R.id.textViewHeader));
            assertEquals(parts[part][3], text(article, R.id.textViewEPA80).trim());
        }
    }

    @Test
    public void caLowCarbonFuelStandardListsDocumentsAndShowsTheHtml() throws Exception {
        MainActivity documents = (MainActivity) open(regulations(), 3);
        // The title less its first two words, whatever the spaces between them.
        assertEquals(List.of("17 CCR § 95480 | Purpose and Scope", "17 CCR § 95481 | Definitions and Acronyms"), rows(documents.contentListView));
        assertTrue(searchShown(documents));

        Activity article = open(documents, 0);
        assertTrue(article instanceof SA7);
        assertEquals("17 CCR § 95480", article.getTitle());
        assertEquals("Purpose and Scope", text(article, R.id.textViewHeader));
        assertEquals("CA - Low Carbon Fuel Standard / § 95480", text(article, R.id.textViewBreadcrumbs));
        // Robolectric's WebView shadow keeps the last loadDataWithBaseURL call; data is the HTML
        // the article loaded, with its body inside the mainContent span.
        String page = shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<span id=\"mainContent\"><p>The purpose of this subarticle is to reduce the carbon intensity of fuels.</p></span>"));
    }

    @Test
    public void recentUpdatesListDatesNewestFirstThenTheDiff() throws Exception {
        MainActivity dates = (MainActivity) open(regulations(), 4);
        assertEquals(List.of("RECENT UPDATES", "March 3, 2026", "January 10, 2026"), rows(dates.contentListView));

        MainActivity items = (MainActivity) open(dates, 1);
        assertEquals(List.of("March 3, 2026", "§ 1090.205 | Sulfur Standards", "§ 79.10 | Scope"), rows(items.contentListView));
        click(items.contentListView, 0);
        assertNull("the header row ignores taps", shadowOf(items).getNextStartedActivity());

        // Row 1 is the first item under the date header, and its breadcrumb adds the date and the
        // section to RECENT UPDATES.
        Activity update = open(items, 1);
        assertTrue(update instanceof UpdatesActivity);
        assertEquals("§ 1090.205", update.getTitle());
        assertEquals("RECENT UPDATES / March 3, 2026 / § 1090.205", text(update, R.id.textViewBreadcrumbs));
        assertEquals("March 3, 2026", text(update, R.id.textViewHeader));
        String page = shadowOf((WebView) update.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The page carries a style for diff_insert spans, which show inserted text as white on
        // green.
        assertTrue(page.contains("span.diff_insert{background-color:green;color:white}"));
        assertTrue(page.contains("<body><p>Limit <span class=\"diff_insert\">10 ppm</span>.</p></body>"));
    }
}
