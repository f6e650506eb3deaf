package com.lanrilix.android.businessexpert.ui.widget;

/**
 * 侧滑菜单，由 SwipeMenuCreator 填充（目前没有使用者）。
 */
public class SwipeMenu {
}
