/*
 * Empty support-library FragmentActivity that adds no behaviour of its own.
 */
package com.lanrilix.android.businessexpert.test;

import android.support.v4.app.FragmentActivity;

public class TestActivity extends FragmentActivity {

}
