package com.lanrilix.android.businessexpert.ui.stickheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows the items of a StickyGridHeadersSimpleAdapter in groups: each group (consecutive items with
 * equal header ids) starts a row with its header view across the whole width, and its last row is filled up, so the
 * next group starts a new row. Groups are laid out for the requested column count (numColumns; auto_fit counts as 1).
 */
public class StickyGridHeadersGridView extends GridView {

    private static final int ITEM = 0, HEADER = 1, FILLER = 2;

    // set by setNumColumns while GridView's constructor runs, so no initializer here
    private int columns;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = numColumns;
    }

    @Override
    protected void layoutChildren() {
        // a filler's height follows the cell before it, which may have changed since
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof Filler)
                getChildAt(i).forceLayout();
        super.layoutChildren();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter instanceof StickyGridHeadersSimpleAdapter
                ? new GroupedAdapter((StickyGridHeadersSimpleAdapter) adapter) : adapter);
    }

    /** The grid's cells: the wrapped adapter's items, and per group a header row and the fillers that end its rows. */
    private class GroupedAdapter extends BaseAdapter {
        private final StickyGridHeadersSimpleAdapter adapter;
        // per cell: {ITEM, HEADER or FILLER, the item's position (for a header: its group's first item)}
        private final List<int[]> cells = new ArrayList<int[]>();

        GroupedAdapter(StickyGridHeadersSimpleAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    group();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    group();
                    notifyDataSetInvalidated();
                }
            });
            group();
        }

        private void group() {
            cells.clear();
            int cols = Math.max(columns, 1);
            for (int i = 0, n = adapter.getCount(); i < n;) {
                int first = i;
                long id = adapter.getHeaderId(first);
                cells.add(new int[] { HEADER, first });
                add(FILLER, first, cols - 1);
                for (; i < n && adapter.getHeaderId(i) == id; i++)
                    cells.add(new int[] { ITEM, i });
                add(FILLER, first, (cols - (i - first) % cols) % cols);
            }
        }

        private void add(int kind, int position, int count) {
            for (int c = 0; c < count; c++)
                cells.add(new int[] { kind, position });
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position)[0] == ITEM ? adapter.getItem(cells.get(position)[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            return cells.get(position)[0] == ITEM ? adapter.getItemId(cells.get(position)[1]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position)[0] == ITEM && adapter.isEnabled(cells.get(position)[1]);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int[] cell = cells.get(position);
            return cell[0] == ITEM ? adapter.getItemViewType(cell[1]) : adapter.getViewTypeCount() + cell[0] - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] cell = cells.get(position);
            if (cell[0] == ITEM)
                return adapter.getView(cell[1], convertView, parent);
            if (cell[0] == FILLER) {
                if (convertView == null)
                    convertView = new Filler(getContext());
                // its height follows its row's cell before it
                convertView.forceLayout();
                return convertView;
            }
            HeaderCell header = convertView == null ? new HeaderCell(getContext()) : (HeaderCell) convertView;
            View old = header.getChildCount() > 0 ? header.getChildAt(0) : null;
            View view = adapter.getHeaderView(cell[1], old, header);
            if (view != old) {
                header.removeAllViews();
                header.addView(view);
            }
            return header;
        }
    }

    /** The first cell of a group's row: holds the header view, measured and drawn across the grid's width. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            if (width <= 0)
                width = MeasureSpec.getSize(widthMeasureSpec);
            View header = getChildAt(0);
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View header = getChildAt(0);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    /** An empty cell as tall as the cell before it in its row (GridView takes a row's height from its last cell). */
    private static class Filler extends View {
        Filler(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup grid = (ViewGroup) getParent();
            int i = grid == null ? -1 : grid.indexOfChild(this);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), i > 0 ? grid.getChildAt(i - 1).getMeasuredHeight() : 0);
        }
    }
}
