/*
 * A search bar made of an edit field, a clear button, a voice button and a button that opens a
 * popup list of choices. Both text edits and list picks send the selected index and the latest
 * text to one registered callback. The child views are looked up in onFinishInflate, so setters
 * such as setSelectData, setHint or setText work only after that has run. setSelectData fills the
 * list that the popup's adapter shares and puts the first entry's name on the list button.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;

import java.util.ArrayList;
import java.util.List;

public class MySelecteEditText extends LinearLayout implements
		AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * The same list object is handed to the adapter in initSelectPopupWindow, so it is changed in
	 * place and never replaced; a new list would no longer be linked to the adapter.
	 */
	private List<SerchMsgInfo> myLists;
	private SerchMsgAdapter adapter;
	private EditText editText;
	private Button cleanSearch;
	private Button listBtn;
	private ListView editListView;
	/**
	 * Row chosen in the popup; starts at 0 to match the first entry, whose name setSelectData puts
	 * on the button.
	 */
	private int selectIndex = 0;
	private OnMySelecteEditTextCallBack callBack;
	private Context mContext;
	private Button voice_search;
	private PopupWindow selectPopupWindow;
	/**
	 * Latest text of the field, captured in afterTextChanged and resent when a list row is picked;
	 * null until the first text change.
	 */
	private String contentString;

	public interface OnMySelecteEditTextCallBack {
		/**
		 * 当前选择的模块里用位置
		 * 
		 * @param posttion
		 * @param serchContent
		 */
		public void SelecteEditTextCallBack(int posttion, String serchContent);

		public void VoiceSearchButton();
	}

	public MySelecteEditText(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.layout_editortext, this,
				true);
	}

	public MySelecteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.layout_editortext, this,
				true);
	}

	@Override
	protected void onFinishInflate() {
		initView();
	}

	public void setSelectCallBack(OnMySelecteEditTextCallBack callback) {
		callBack = callback;
	}

	/**
	 * The list is cleared first, so null or empty input leaves it empty while the button keeps its
	 * old label and the adapter is not notified; selectIndex is left as it was.
	 */
	public void setSelectData(List<SerchMsgInfo> dataInfos) {
		myLists.clear();
		if (null != dataInfos && dataInfos.size() > 0) {
			listBtn.setText(dataInfos.get(0).name);
			myLists.addAll(dataInfos);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setVoiceHide()
	{
		voice_search.setVisibility(View.INVISIBLE);
	}
	public void setListHide()
	{
		listBtn.setVisibility(View.GONE);
	}

	public void setHint(int resId) {
		editText.setHint(resId);
	}

	/**
	 * Null is ignored; any other value fires afterTextChanged and so reaches the callback.
	 */
	public void setText(String content) {
		if (null != content) {
			editText.setText(content);
		}
	}

	/**
	 * myLists must exist before initSelectPopupWindow, which passes it to the adapter.
	 */
	private void initView() {
		myLists = new ArrayList<SerchMsgInfo>();
		editText = (EditText) findViewById(R.id.search_rules);
		editText.addTextChangedListener(this);
		cleanSearch = (Button) findViewById(R.id.clean_content);
		voice_search = (Button) findViewById(R.id.voice_search);
		listBtn = (Button) findViewById(R.id.refash);
		initSelectPopupWindow();

		cleanSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editText.setText("");
			}
		});
		
		voice_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.VoiceSearchButton();
					
				}
			}
		});

		listBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup opens only when there are entries to pick from.
				if (null != myLists && myLists.size() > 0) {
					selectPopupWindow.showAsDropDown(v, 0, -10);
				}
			}
		});
	}

	private void initSelectPopupWindow() {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_editor_list, null);
		selectPopupWindow = new PopupWindow(mView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// An empty drawable gives the window a background, which the outside-touch dismissal
		// described below relies on.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 添加弹出、弹入的动画
		selectPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		// 如果不设置PopupWindow的背景，点击PopupWindow外部，PopupWindow不会消失!
		selectPopupWindow.setOutsideTouchable(true);
		// 使其聚焦
		selectPopupWindow.setFocusable(true);

		editListView = (ListView) mView.findViewById(R.id.edit_list);
		adapter = new SerchMsgAdapter(mContext, myLists, R.color.white);
		editListView.setAdapter(adapter);
		editListView.setOnItemClickListener(this);
		mView.findViewById(R.id.close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectPopupWindow.dismiss();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The list position indexes myLists directly: tapping row 2 labels the button with
		// myLists.get(2).name and reports index 2 together with the current text.
		selectIndex = arg2;
		listBtn.setText(myLists.get(selectIndex).name);
		if (callBack != null) {
			callBack.SelecteEditTextCallBack(selectIndex, contentString);
		}
		if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
			selectPopupWindow.dismiss();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (null != s) {
			// The clear button is shown only while the field holds text.
			if (TextUtils.isEmpty(s.toString())) {
				cleanSearch.setVisibility(View.GONE);
			} else {
				cleanSearch.setVisibility(View.VISIBLE);
			}

			contentString = editText.getEditableText().toString();
			if (callBack != null) {
				callBack.SelecteEditTextCallBack(selectIndex, contentString);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
