/*
 * Robolectric tests of MainActivity's own screens and the drawer: the home rows and its two
 * buttons, the sections the drawer swaps into the one list, and the staff cards and their actions.
 * They also cover reopening MainActivity at a section from other screens, and Back. Most tests
 * launch, pick a drawer item through choose, and compare rows as AppTestSupport.rows renders them.
 * Actions are checked through the intents the shadow records.
 */
package com.zalmevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Home, the content screens, staff, the drawer and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {
    /**
     * Calls the activity's item listener directly with the menu item for id, without a tap, so the
     * activity must implement OnNavigationItemSelectedListener. Idling then runs what the choice
     * posted.
     */
    static void choose(Activity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(navigation.getMenu().findItem(id));
        idle();
    }

    @Test
    public void launcherActivityListsHomeRowsFromTheDatabase() {
        MainActivity activity = launch();
        List<String> rows = rows(activity.contentListView);
        // "ver. 9.9" is shown as "ver. 2.4"; the section titled "hello" has no header but its row shows.
        assertEquals("Energy Compliance Services | ver. 2.4", rows.get(0));
        assertEquals("Fuel regulations and compliance news in one place.", rows.get(1));
        assertEquals("• | Federal and California fuel rules", rows.get(3));
        assertEquals("Bookmark any article", rows.get(4));
        assertEquals("Rows of an untitled section still show.", rows.get(8));
        // Nine rows in all, the untitled section's single row being the last.
        assertEquals(9, rows.size());

        // Row 2 is a full-width image, and row 5 a contact text whose link span carries the
        // address.
        View image = activity.contentListView.getAdapter().getView(2, null, activity.contentListView);
        assertNotNull(((ImageView) image.findViewById(R.id.fullwidthimageview)).getDrawable());
        View link = activity.contentListView.getAdapter().getView(5, null, activity.contentListView);
        Spanned text = (Spanned) ((TextView) link.findViewById(R.id.textViewContactText)).getText();
        assertEquals("https://example.com/contact", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void homeButtonsOpenTheWebsiteOrTheDrawer() {
        MainActivity activity = launch();
        // Row 6's button must start a browser view intent, while row 7's must open the drawer and
        // start nothing.
        activity.contentListView.getAdapter().getView(6, null, activity.contentListView).findViewById(R.id.homeButton).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());

        activity.contentListView.getAdapter().getView(7, null, activity.contentListView).findViewById(R.id.homeButton).performClick();
        // The drawer slides, so it must settle before isDrawerOpen reports it open.
        settle(activity.drawer);
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerReplacesTheRowsWithTheChosenScreen() {
        MainActivity activity = launch();
        choose(activity, R.id.nav_about);
        // Each choice must set the title and replace every row of the same list.
        assertEquals("About Us", activity.getTitle());
        assertEquals(List.of("About Us | Since 1995", "We help fuel companies stay compliant.",
                "• | Registration and reporting", "Our Mission", "Clear answers to complex rules."), rows(activity.contentListView));

        choose(activity, R.id.nav_contact);
        assertEquals("Contact Us", activity.getTitle());
        assertEquals(List.of("Contact Us | We answer within a day", "555-0100", "info@example.com"), rows(activity.contentListView));

        choose(activity, R.id.nav_energy);
        assertEquals("Energy Compliance Services", activity.getTitle());
        assertEquals(List.of("Energy Compliance Services | What we do", "1. | Fuel registration", "2. | Compliance audits"),
                rows(activity.contentListView));

        // A section left behind no longer fills the list when its data changes.
        choose(activity, R.id.nav_regulations);
        choose(activity, R.id.nav_energy);
        // Writes into the regulations section's data while energy shows; row 0 must keep energy's
        // title.
        AccountTest.write("DataV2/RegulationsMenu/0/itemTitle", "Changed");
        assertEquals("Energy Compliance Services | What we do", rows(activity.contentListView).get(0));
    }

    @Test
    public void staffCardsCallEmailAndOpenTheBio() throws Exception {
        MainActivity activity = launch();
        choose(activity, R.id.nav_staff);
        assertEquals("ECS Staff", activity.getTitle());
        // Staff rows list each card's texts, including its three button labels.
        assertEquals(List.of("Jane Doe | Principal | Fuel Regulation | Call | Email | View Bio",
                "John Roe | Analyst | California Programs | Call | Email | View Bio"), rows(activity.contentListView));
        View jane = activity.contentListView.getAdapter().getView(0, null, activity.contentListView);
        View john = activity.contentListView.getAdapter().getView(1, null, activity.contentListView);
        // Each card must load its photo into bioImage.
        assertNotNull(((ImageView) jane.findViewById(R.id.bioImage)).getDrawable());
        assertNotNull(((ImageView) john.findViewById(R.id.bioImage)).getDrawable());

        // Without CALL_PHONE the first tap only asks for it and starts no call. After the grant,
        // the same tap must start ACTION_CALL to the card's number.
        jane.findViewById(R.id.buttonCallMe).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(activity).getNextStartedActivity().getAction()));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        jane.findViewById(R.id.buttonCallMe).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());

        // E-mail goes through a chooser that wraps an ACTION_SENDTO mailto: intent carrying the
        // address in EXTRA_EMAIL.
        jane.findViewById(R.id.buttonEmailMe).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("jane@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ((Button) jane.findViewById(R.id.buttonViewBio)).performClick();
        // View Bio must start StaffBioActivity showing the card's name as title, plus its details
        // and photo.
        Activity bio = follow(activity);
        assertTrue(bio instanceof StaffBioActivity);
        assertEquals("Jane Doe", bio.getTitle());
        assertEquals("Principal", ((TextView) bio.findViewById(R.id.textViewTitleText)).getText().toString());
        assertEquals("Houston, TX", ((TextView) bio.findViewById(R.id.textViewLocationText)).getText().toString());
        assertEquals("Registration, audits", ((TextView) bio.findViewById(R.id.textViewServicesText)).getText().toString());
        assertEquals("Jane has advised refiners for twenty years.", ((TextView) bio.findViewById(R.id.textViewBioContent)).getText().toString());
        assertNotNull(((ImageView) bio.findViewById(R.id.imageView3)).getDrawable());

        // Each card of a section shows, under the section's name.
        AccountTest.write("Screens/StaffViewController-v24/2", Map.of("sectionTitle", "Team", "sectionSubtitle", "",
                "Rows", Map.of("0", Map.of("rowType", "contactCard", "imageName", "john", "title", "Lead"),
                        "1", Map.of("rowType", "contactCard", "imageName", "john", "title", "Aide"))));
        // The written section adds two cards after the two existing ones, at rows 2 and 3, and its
        // empty subtitle adds no text.
        assertEquals(List.of("Team | Lead | Call | Email | View Bio", "Team | Aide | Call | Email | View Bio"),
                rows(activity.contentListView).subList(2, 4));
    }

    @Test
    public void drawerOfEveryOtherScreenReopensMainActivityAtThatSection() throws Exception {
        // Launching first sets the user before the screens are started directly.
        launch();
        Intent article = new Intent().putExtra("Breadcrumbs", "A / B").putExtra("Title", "T").putExtra("content", "<p>x</p>");
        Class<?>[] screens = {EPA80.class, SA7.class, WebActivity.class, WebActivityEPA.class, UpdatesActivity.class, StaffBioActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same extras, except that StaffBioActivity's content is eight
            // pipe-joined fields ending in an image name the staff cards also use.
            Intent intent = new Intent(article).putExtra("articleFileName", "79-51.pdf").putExtra("content", screen == StaffBioActivity.class ? "a|b|c|d|e|f|g|john" : "<p>x</p>");
            Activity activity = start(screen.asSubclass(Activity.class), intent);
            choose(activity, R.id.nav_thought);
            // A drawer choice on another screen must start MainActivity with the chosen item's id
            // in the ViewController extra.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getSimpleName(), MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(R.id.nav_thought, next.getIntExtra("ViewController", -1));

            choose(activity, R.id.nav_home);
            // Home sends no ViewController extra, so the default -1 comes back.
            assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra("ViewController", -1));
        }

        // Started with that extra, MainActivity must open directly at the section and take its
        // title from the Title extra.
        Intent reopen = new Intent().putExtra("ViewController", R.id.nav_contact).putExtra("Title", "Contact Us");
        MainActivity main = start(MainActivity.class, reopen);
        assertEquals("Contact Us", main.getTitle());
        assertEquals(List.of("Contact Us | We answer within a day", "555-0100", "info@example.com"), rows(main.contentListView));
    }

    @Test
    public void regulationsInTheDrawerOfEachInnerScreenReopensTheRegulationsMenu() throws Exception {
        launch();
        // A PDF bookmark is stored first so the bookmarks list has a row to open.
        BookmarksTest.toggle(BookmarksTest.pdf(), "", true);
        MainActivity home = launch();
        choose(home, R.id.nav_staff);
        home.contentListView.getAdapter().getView(0, null, home.contentListView).findViewById(R.id.buttonViewBio).performClick();
        Activity bio = follow(home);
        // Row 3 of the regulations menu, then row 0 of that list, opens the article screen checked
        // below.
        Activity sa7 = RegulationsTest.open((MainActivity) RegulationsTest.open(RegulationsTest.regulations(), 3), 0);
        MainActivity directory = launch();
        choose(directory, R.id.nav_comp);
        Activity web = RegulationsTest.open((MainActivity) RegulationsTest.open(directory, 0), 0);
        MainActivity bookmarks = launch();
        choose(bookmarks, R.id.nav_bookmarks);
        Activity pdf = RegulationsTest.open(bookmarks, 0);

        // Each inner screen, whichever way it was reached, must hand nav_regulations to a new
        // MainActivity showing the six-row regulations menu.
        for (Activity screen : new Activity[] {bio, sa7, web, pdf}) {
            choose(screen, R.id.nav_regulations);
            MainActivity menu = (MainActivity) follow(screen);
            assertEquals(screen.getClass().getSimpleName(), "Regulations", menu.getTitle());
            assertEquals(6, rows(menu.contentListView).size());
        }
    }

    @Test
    public void backOnHomeOpensTheDrawerFirst() {
        MainActivity activity = launch();
        // The first Back on home only opens the drawer; once it is open, the next Back finishes
        // the activity.
        activity.onBackPressed();
        settle(activity.drawer);
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
