package com.lanrilix.android.businessexpert.ui;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * 支持字母索引（SideBar）的列表适配器基类。
 */
public abstract class MyBaseAdapter extends BaseAdapter implements SectionIndexer {
}
