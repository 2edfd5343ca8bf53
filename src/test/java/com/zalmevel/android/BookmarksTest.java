/*
 * Robolectric tests of bookmarks: the match rule of ECSBookmark, and adding and removing a
 * bookmark from each article screen through its toolbar item and name dialog. They also cover the
 * bookmarks list in MainActivity, which reopens articles and deletes with undo. The four factory
 * methods start each article screen with the extras it reads, and toggle drives the toolbar item.
 * Persistence is checked by setting StoredBookmarks.bookmarks to null and launching again.
 */
package com.zalmevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Bookmarking an article, and the bookmarks list. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest extends AppTestSupport {
    static Activity epa80() {
        return start(EPA80.class, new Intent().putExtra("Title", "§ 80.1").putExtra("content", "<p>Scope</p>")
                .putExtra("Breadcrumbs", "REGULATIONS OF FUELS AND FUEL ADDITIVES / General Provisions / Scope"));
    }

    static Activity sa7() {
        return start(SA7.class, new Intent().putExtra("Title", "17 CCR § 95480").putExtra("Subtitle", "Purpose and Scope")
                .putExtra("content", "<p>Purpose</p>").putExtra("Breadcrumbs", "CA - Low Carbon Fuel Standard / § 95480"));
    }

    static Activity web() {
        return start(WebActivity.class, new Intent().putExtra("address", "https://example.com/rvp").putExtra("title", "Compliance Directory")
                .putExtra("fromViewController", "NavigationComplianceViewController").putExtra("Breadcrumbs", "Compliance Directory / Reid Vapor Pressure Table"));
    }

    static Activity pdf() {
        return start(WebActivityEPA.class, new Intent().putExtra("articleFileName", "79-51.pdf").putExtra("Title", "§ 79.51")
                .putExtra("Breadcrumbs", "REGISTRATION OF FUELS AND FUEL ADDITIVES / Subpart F / § 79.51"));
    }

    static MenuItem bookmarkItem(Activity activity) {
        // The bookmark toggle is the toolbar menu's first item, and its icon tells which action it
        // offers.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0);
    }

    /** Chooses the bookmark item and answers its name dialog, if one opens, with OK or Cancel. */
    static void toggle(Activity activity, String name, boolean ok) {
        activity.onOptionsItemSelected(bookmarkItem(activity));
        // Only adding opens a name dialog. isShowing guards against the latest dialog being one
        // already closed, so a removal never answers an old dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ((EditText) shadowOf(dialog).getView()).setText(name);
            // OK stores the bookmark under the typed name; Cancel stores nothing.
            Button button = dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            button.performClick();
        }
        idle();
    }

    /**
     * Fills exactly the four fields that the equality test varies.
     */
    static ECSBookmark bookmark(String title, String from, String filename, String address) {
        ECSBookmark bookmark = new ECSBookmark();
        bookmark.title = title;
        bookmark.fromViewController = from;
        bookmark.filename = filename;
        bookmark.address = address;
        return bookmark;
    }

    @Test
    public void bookmarksMatchOnTitleAndOriginWithFileOrAddress() {
        ECSBookmark stored = bookmark("§ 80.1", "EPA80ViewController", "§ 80.1", "");
        // Equal when title and origin match and either the filename or the address matches. A
        // changed file with the same address still matches, but changing both does not.
        assertTrue(stored.equals(bookmark("§ 80.1", "EPA80ViewController", "other", "")));
        assertTrue(stored.equals(bookmark("§ 80.1", "EPA80ViewController", "§ 80.1", "other")));
        assertFalse(stored.equals(bookmark("§ 80.1", "EPA80ViewController", "other", "other")));
        assertFalse(stored.equals(bookmark("§ 80.2", "EPA80ViewController", "§ 80.1", "")));
        assertFalse(stored.equals(bookmark("§ 80.1", "SA7ViewController", "§ 80.1", "")));
        // A null on the stored side counts as empty: a web page without a file matches on its address.
        assertTrue(bookmark("Page", "NavigationComplianceViewController", null, "https://a").equals(
                bookmark("Page", "NavigationComplianceViewController", null, "https://a")));
    }

    @Test
    public void eachArticleScreenAddsAndRemovesItsBookmark() throws Exception {
        launch();
        for (Activity activity : new Activity[] {epa80(), sa7(), web(), pdf()}) {
            String screen = activity.getClass().getSimpleName();
            // assertSame compares the menu icon with the screen's private addBookmark drawable by
            // identity, so the icon must show the add state before anything is stored.
            assertSame(screen, field(activity, "addBookmark"), bookmarkItem(activity).getIcon());

            // Cancelling the dialog must store nothing.
            toggle(activity, "ignored", false);
            // StoredBookmarks.bookmarks is shared by all four screens, so each pass must leave it
            // empty for the next.
            assertEquals(screen, 0, StoredBookmarks.bookmarks.size());

            toggle(activity, "My rule", true);
            assertEquals("This article was added to your bookmarks.", ShadowToast.getTextOfLatestToast());
            assertEquals(screen, "My rule", StoredBookmarks.bookmarks.get(0).customName);
            assertSame(screen, field(activity, "removeBookmark"), bookmarkItem(activity).getIcon());

            // Choosing the item again removes the bookmark without a dialog, so no name is given.
            toggle(activity, null, true);
            assertEquals("This article was removed from your bookmarks.", ShadowToast.getTextOfLatestToast());
            assertEquals(screen, 0, StoredBookmarks.bookmarks.size());
            assertSame(screen, field(activity, "addBookmark"), bookmarkItem(activity).getIcon());
        }

        // An empty name keeps the title; the bookmark is read back from the file at the next start.
        toggle(epa80(), "", true);
        StoredBookmarks.bookmarks = null;
        launch();
        assertEquals(1, StoredBookmarks.bookmarks.size());
        assertEquals("", StoredBookmarks.bookmarks.get(0).customName);
        assertEquals("§ 80.1", StoredBookmarks.bookmarks.get(0).title);
        assertTrue(StoredBookmarks.bookmarkExists(StoredBookmarks.bookmarks.get(0)));
    }

    @Test
    public void bookmarksListReopensEachArticleAndDeletesWithUndo() throws Exception {
        launch();
        toggle(epa80(), "My rule", true);
        toggle(sa7(), "", true);
        toggle(web(), "", true);
        toggle(pdf(), "", true);
        MainActivity list = launch();
        MainActivityTest.choose(list, R.id.nav_bookmarks);
        assertEquals("Bookmarks", list.getTitle());
        // Rows show the custom name when one was given. Otherwise they show the title joined by "
        // - " to a second part, taken here from the subtitle or the breadcrumbs.
        assertEquals(List.of("My rule", "17 CCR § 95480 - Purpose and Scope", "Compliance Directory - Reid Vapor Pressure Table",
                "§ 79.51 - Subpart F"), rows(list.contentListView));

        Class<?>[] screens = {EPA80.class, SA7.class, WebActivity.class, WebActivityEPA.class};
        String[] titles = {"§ 80.1", "17 CCR § 95480", "Compliance Directory", "§ 79.51"};
        for (int i = 0; i < screens.length; i++) {
            // Each row must reopen its article with the stored breadcrumbs and the remove icon,
            // which shows it is still bookmarked.
            click(list.contentListView, i);
            Activity article = follow(list);
            assertEquals(screens[i], article.getClass());
            assertEquals(titles[i], article.getTitle());
            assertEquals(StoredBookmarks.bookmarks.get(i).breadcrumbs, RegulationsTest.text(article, R.id.textViewBreadcrumbs));
            assertSame(field(article, "removeBookmark"), bookmarkItem(article).getIcon());
        }

        // Half a second in, the row is gone from the list. Undo must put it back at position 1,
        // with the store still holding four.
        list.contentListView.delete(1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, rows(list.contentListView).size());
        ((Button) field(list.contentListView, "mUndoButton")).performClick();
        idle();
        assertEquals("17 CCR § 95480 - Purpose and Scope", rows(list.contentListView).get(1));
        assertEquals(4, StoredBookmarks.bookmarks.size());

        list.contentListView.delete(1);
        // Without undo, after three seconds the store shrinks to three. A fresh launch must then
        // read three back, with SA7's entry gone from position 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, StoredBookmarks.bookmarks.size());
        StoredBookmarks.bookmarks = null;
        launch();
        assertEquals(3, StoredBookmarks.bookmarks.size());
        assertFalse(StoredBookmarks.bookmarks.get(1).fromViewController.equals("SA7ViewController"));
    }

    @Test
    public void addingAgainFromTheListStoresBeforeTheListIsRebuilt() throws Exception {
        launch();
        toggle(epa80(), "", true);
        toggle(sa7(), "", true);
        MainActivity list = launch();
        MainActivityTest.choose(list, R.id.nav_bookmarks);
        Activity article = RegulationsTest.open(list, 1);
        // Removing and then adding again from an article opened from the list, before going back,
        // must leave both rows in the list and SA7's entry back at index 1.
        toggle(article, null, true);
        toggle(article, "", true);
        article.onBackPressed();
        assertEquals(2, rows(list.contentListView).size());
        assertEquals("SA7ViewController", StoredBookmarks.bookmarks.get(1).fromViewController);
    }

    @Test
    public void articleScreensRefreshTheListThatShowsBookmarks() throws Exception {
        launch();
        toggle(epa80(), "", true);
        toggle(sa7(), "", true);
        MainActivity home = RegulationsTest.regulations();
        // The first article is opened from the regulations list, the second from the bookmarks
        // list. Removing the second and going back must leave one stored bookmark and one row.
        RegulationsTest.open(home, 1).onBackPressed();
        MainActivityTest.choose(home, R.id.nav_bookmarks);
        Activity article = RegulationsTest.open(home, 1);
        toggle(article, null, true);
        article.onBackPressed();
        assertEquals(1, StoredBookmarks.bookmarks.size());
        assertEquals(1, rows(home.contentListView).size());
    }
}
