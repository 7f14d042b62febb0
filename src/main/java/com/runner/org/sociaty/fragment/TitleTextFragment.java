/*
 * Shows a title bar with title text, a back icon that finishes the hosting activity, and a
 * right-hand slot that holds either a text button or an image. Views are looked up in
 * onViewCreated and the back listener is attached in onActivityCreated. initData must be called
 * after onViewCreated, because it dereferences the looked-up fields.
 */
package com.runner.org.sociaty.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;

public class TitleTextFragment extends Fragment {

	public TextView titleText;
	public ImageView back, r_img;
	public Button right_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.title, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleText = (TextView) view.findViewById(R.id.titleText);
		back = (ImageView) view.findViewById(R.id.title_left);
		r_img = (ImageView) view.findViewById(R.id.title_right_image);
		right_btn = (Button) view.findViewById(R.id.title_right_button);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

	}

	/**
	 * 
	 * @param name 标题内容
	 * @param btn_name null不显示右侧按钮，否则显示右侧按钮，按钮内容为btn_name
	 * @param imgRes 右侧img图，为0时不显示该图片
	 */
	public void initData(String name,String btn_name,int imgRes){
		titleText.setText(name);
		// Null and empty both count as no button, and only then is imgRes consulted. When a label
		// is given, imgRes is ignored and r_img keeps its current visibility.
		if(btn_name==null||"".equals(btn_name)){
			right_btn.setVisibility(View.GONE);
			if(imgRes!=0){
				r_img.setBackgroundResource(imgRes);
				r_img.setVisibility(View.VISIBLE);
			}else{
				r_img.setVisibility(View.GONE);
			}
		}else{
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setText(btn_name);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Resource 0 removes the image drawables of the back icon and the right image; the right
		// button is not touched.
		back.setImageResource(0);
		r_img.setImageResource(0);

	}
}
