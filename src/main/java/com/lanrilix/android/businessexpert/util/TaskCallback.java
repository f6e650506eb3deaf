/*
 * Single-method callback that receives a task's result as an untyped Object once the task ends.
 */
package com.lanrilix.android.businessexpert.util;

public interface TaskCallback {

	void onTaskEnd(Object result);
	
}
