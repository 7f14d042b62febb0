/*
 * One page of a picture pager. newInstance stores the URL in the argument bundle, and onCreate
 * reads it back. onCreateView finds the ImageView, and onActivityCreated hands the URL and view to
 * ImageLoaderApp's loader with default_bg. Keeping the URL in the arguments lets a recreated
 * fragment get it back.
 */
package com.runner.org.util.show;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;

/**
 * ImagePagerActivity 的一页：显示一张网络图片
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment made without newInstance has no arguments and gets a null URL.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mImageView is already set.
		ImageLoaderApp.getIns(R.mipmap.default_bg).display(mImageUrl, mImageView, 0);
	}
}
