/*
 * One search result: its display lines, source-list index and scope.
 */
package com.zalmevel.android;

public class SearchRow {

    public String title;
    public String subtitle;
    public int ContentRowIndex;

    public String scope;
}
