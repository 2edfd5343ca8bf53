package com.zalmevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {
    @Test
    public void launcherActivityListsHomeRowsFromTheDatabase() {
        MainActivity activity = launch();
        List<String> rows = rows(activity.contentListView);
        assertEquals("Energy Compliance Services | ver. 2.4", rows.get(0));
        assertEquals("Fuel regulations and compliance news in one place.", rows.get(1));
        assertTrue(rows.contains("Rows of an untitled section still show."));
        assertEquals(9, rows.size());
    }
}
