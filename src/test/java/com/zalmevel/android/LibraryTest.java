/*
 * Robolectric tests of the compliance directory, the thought leadership articles and the PDF
 * article screen. Each opens lists through MainActivity's drawer and RegulationsTest.open, which
 * yields the next MainActivity level or the article screen. It then checks rows, breadcrumbs and
 * what the web or PDF view was given.
 */
package com.zalmevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The compliance directory, thought leadership and the EPA 79 PDF article. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppTestSupport {
    @Test
    public void complianceDirectoryOpensDocumentsThenSubcategoriesToAnyDepth() throws Exception {
        MainActivity categories = launch();
        MainActivityTest.choose(categories, R.id.nav_comp);
        assertEquals(List.of("Fuel Quality", "Reporting"), rows(categories.contentListView));
        View row = categories.contentListView.getAdapter().getView(0, null, categories.contentListView);
        // A drawable must be set on the row's category image.
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewCompliance)).getDrawable());
        // The compliance categories must show the search control.
        assertTrue(RegulationsTest.searchShown(categories));

        // Categories and subcategories open as further MainActivity screens that keep the section
        // title and add one name per level to the breadcrumbs.
        MainActivity level1 = (MainActivity) RegulationsTest.open(categories, 0);
        assertEquals("Compliance Directory", level1.getTitle());
        assertEquals("Compliance Directory / Fuel Quality", level1.breadcrumbsTextView.getText().toString());
        assertEquals(List.of("Fuel Quality Overview", "Gasoline", "Diesel"), rows(level1.contentListView));
        // Documents are listed before subcategories, so position 1 here is a subcategory and each
        // open goes one level deeper.
        MainActivity level2 = (MainActivity) RegulationsTest.open(level1, 1);
        assertEquals(List.of("Gasoline Sulfur Limits", "Summer Blends"), rows(level2.contentListView));
        MainActivity level3 = (MainActivity) RegulationsTest.open(level2, 1);
        assertEquals(List.of("Summer Volatility Guide", "Vapor Pressure"), rows(level3.contentListView));
        MainActivity level4 = (MainActivity) RegulationsTest.open(level3, 1);
        assertEquals("Compliance Directory / Fuel Quality / Gasoline / Summer Blends / Vapor Pressure",
                level4.breadcrumbsTextView.getText().toString());

        // A document opens in WebActivity loading its address, with its own title appended to the
        // breadcrumbs.
        Activity document = RegulationsTest.open(level4, 0);
        assertTrue(document instanceof WebActivity);
        assertEquals("Compliance Directory", document.getTitle());
        assertEquals("https://example.com/rvp", shadowOf((WebView) document.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Compliance Directory / Fuel Quality / Gasoline / Summer Blends / Vapor Pressure / Reid Vapor Pressure Table",
                RegulationsTest.text(document, R.id.textViewBreadcrumbs));
    }

    @Test
    public void thoughtLeadershipFetchesTheArticleFromStorage() throws Exception {
        MainActivity topics = launch();
        MainActivityTest.choose(topics, R.id.nav_thought);
        assertEquals(List.of("Fuel Markets", "Policy"), rows(topics.contentListView));
        View row = topics.contentListView.getAdapter().getView(0, null, topics.contentListView);
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewThoughtLeadershp)).getDrawable());

        MainActivity items = (MainActivity) RegulationsTest.open(topics, 0);
        assertEquals("Thought Leadership / Fuel Markets", items.breadcrumbsTextView.getText().toString());
        // Each row shows the item's date and title as separate texts.
        assertEquals(List.of("2026-01-15 | Fuel Outlook 2026", "2026-02-20 | Renewable Diesel Trends"), rows(items.contentListView));

        // The article body comes from storage and is handed to the web view as data, not as a URL.
        Activity article = RegulationsTest.open(items, 0);
        assertEquals("Thought Leadership", article.getTitle());
        // The lines keep their breaks: "face" and "narrows" end and start two lines.
        assertEquals("<html><body><h1>Fuel Outlook 2026</h1>\n<p>Demand for low carbon fuels keeps growing as the margin they face\nnarrows.</p></body></html>\n",
                shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        // The second item's file is absent, so the web view must never be given any data.
        Activity missing = RegulationsTest.open(items, 1);
        assertNull(shadowOf((WebView) missing.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void epa79PdfIsDownloadedAndZoomedOnThePageCentre() throws Exception {
        launch();
        Intent intent = new Intent().putExtra("articleFileName", "79-51.pdf").putExtra("Title", "§ 79.51")
                .putExtra("Breadcrumbs", "REGISTRATION OF FUELS AND FUEL ADDITIVES / Subpart F / § 79.51");
        WebActivityEPA article = start(WebActivityEPA.class, intent);
        // The header shows the middle part of the breadcrumbs, here Subpart F.
        assertEquals("Subpart F", RegulationsTest.text(article, R.id.textViewHeader));
        PDFView pdf = article.findViewById(R.id.webViewEPA);
        // zoom and zoomCenter are private PDFView fields read by reflection. The screen must zoom
        // to 1.5 about the page centre, where 306 and 396 are half of 612 and 792.
        assertEquals(1.5f, (float) field(pdf, "zoom"), 0f);
        PointF centre = (PointF) field(pdf, "zoomCenter");
        assertEquals(306f, centre.x, 0f);
        assertEquals(396f, centre.y, 0f);
    }
}
