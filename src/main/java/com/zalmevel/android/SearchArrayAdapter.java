/*
 * Adapts the SearchRow results to the search ListView and draws each result as a title line above
 * a subtitle line, both in the same dark green. It keeps the list it was built with, which
 * SearchActivity edits directly before it notifies.
 */
package com.zalmevel.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchArrayAdapter extends ArrayAdapter<SearchRow> {

    public ArrayList<SearchRow> rows;
    public SearchArrayAdapter(Context context, ArrayList<SearchRow> contentrows) {
        super(context, 0, contentrows);
        // The same list instance is passed to the superclass, so the adapter's count and
        // rows.get(position) stay in step.
        rows = contentrows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SearchRow sr = rows.get(position);


        LayoutInflater myInflater = LayoutInflater.from(getContext());

        // A fresh row view is inflated on each call; passing parent with attachToRoot false gives
        // it layout parameters without adding it.
        View row = myInflater.inflate(R.layout.searchrow, parent, false);


        TextView tvSearchTitle = row.findViewById(R.id.textViewSearchTitle);
        TextView tvSearchSubtitle = row.findViewById(R.id.textViewSearchSubtitle);


        tvSearchTitle.setTextColor(StyleKit.weaverDarkGreen);
        tvSearchSubtitle.setTextColor(StyleKit.weaverDarkGreen);

        tvSearchTitle.setText(sr.title);
        tvSearchSubtitle.setText(sr.subtitle);


        return row;
    }
}
