package com.lanrilix.android.businessexpert.activity.offline;

/**
 * Message codes posted to a Handler to show or hide the loading spinner and to refresh the list.
 */
public interface MessageValue {
  static final int PROMPT_PROGRESS_SHOW=0;
  static final int PROMPT_PROGRESS_CLOSE=1;
  static final int DATA_LOADING_COMPLETE=3;
 
}
