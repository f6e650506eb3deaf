/*
 * Adapter where each item position reports a header id, plus a view for the header at a position.
 */
package com.lanrilix.android.businessexpert.ui.stickheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);
    View getHeaderView(int position, View convertView, ViewGroup parent);

}
