/*
 * Search title bar fragment. It inflates title_search, takes its back button and input field in
 * onViewCreated, and in onActivityCreated makes the back button finish the host activity. The host
 * reaches search_content directly, for example to set the hint with initData.
 */
package com.runner.org.sociaty.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.runner.org.R;

/**
 * 搜索标题栏：返回按钮和搜索输入框，宿主给 search_content 加 TextWatcher
 */
public class TitleSearchFragment extends Fragment {

	/**
	 * Null until onViewCreated runs, so hosts may use it only after the view exists.
	 */
	public EditText search_content;
	public ImageView back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.title_search, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		back = (ImageView) view.findViewById(R.id.title_search_left);
		search_content = (EditText) view.findViewById(R.id.search_content);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// back was set in onViewCreated, which runs before this callback.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * @param hint 输入框的提示文字
	 */
	public void initData(String hint) {
		// Throws NullPointerException if called before onViewCreated has set search_content.
		search_content.setHint(hint);
	}
}
