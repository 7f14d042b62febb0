/*
 * Provides a reusable title bar with left and right text buttons, a back icon, a right-hand image
 * and an optional second image, inflated from the title_two layout. onViewCreated looks the views
 * up into public fields, onActivityCreated makes the back icon finish the hosting activity, and
 * the host sets the content through initData. initData must run after onViewCreated because it
 * dereferences those fields.
 */
package com.runner.org.sociaty.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.runner.org.R;

public class TitleButtonFragment extends Fragment {

	public Button left,right;
	public ImageView back, r_img;
	public ImageView title_two_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.title_two, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		left = (Button) view.findViewById(R.id.left_btn);
		right = (Button) view.findViewById(R.id.right_btn);
		back = (ImageView) view.findViewById(R.id.title_left);
		r_img = (ImageView) view.findViewById(R.id.title_right_image);
		title_two_image = (ImageView) view.findViewById(R.id.title_two_image);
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
	 * @param left_content 左侧按钮
	 * @param right_content 右侧的按钮
	 * @param d_imgResur r_img 的背景，为0时不显示
	 * @param back_visable 是否显示返回按钮 true 显示
	 * @param two_visable 是否显示第二张图片
	 * @param two_imgRes 第二张图片
	 */
	public void initData(String left_content,String right_content,int d_imgResur,boolean back_visable,boolean two_visable,int two_imgRes){
		// GONE rather than INVISIBLE, so a hidden back icon takes no layout space.
		if(back_visable){
			back.setVisibility(View.VISIBLE);
		}else{
			back.setVisibility(View.GONE);
		}
		// When two_visable is false, the second image keeps whatever visibility it already has;
		// nothing here hides it.
		if(two_visable){
			title_two_image.setImageResource(two_imgRes);
			title_two_image.setVisibility(View.VISIBLE);
			
		}
		left.setText(left_content);
		right.setText(right_content);
		// A resource id of 0 means no image, so r_img is hidden instead of being given a
		// background.
		if(d_imgResur!=0){
			r_img.setBackgroundResource(d_imgResur);
			r_img.setVisibility(View.VISIBLE);
		}else r_img.setVisibility(View.GONE);
	}

	public void onDestroy() {
		super.onDestroy();
		// Resource 0 clears the button backgrounds and the image drawables when the fragment is
		// destroyed.
		left.setBackgroundResource(0);
		right.setBackgroundResource(0);
		back.setImageResource(0);
		r_img.setImageResource(0);

	}
}
