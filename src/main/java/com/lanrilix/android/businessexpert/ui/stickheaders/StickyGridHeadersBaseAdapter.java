/*
 * Adapter for a sticky-header grid, where headers are counted and numbered separately and each
 * header reports its item count.
 */
package com.lanrilix.android.businessexpert.ui.stickheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
