/*
 * Groups a titled, subtitled list of rows; plain data without behaviour.
 */
package com.zalmevel.android;

import java.util.List;

public class ContentSection {
    public List<ContentRow> rows;
    public String sectionTitle;
    public String sectionSubtitle;
}
