package com.runner.org.imageutil.imageloader;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.runner.org.R;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.util.base.BaseActivity;

/**
 * Shows one chosen picture (extra "ID", its index in ImageValue) before it is sent; it can be
 * removed from the choice. The screen that opened it rebuilds its pictures on resume.
 */
public class ShowPhotoByLocalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		final int id = getIntent().getIntExtra("ID", 0);
		if (id < ImageValue.bitmapList.size()) {
			((ImageView) findViewById(R.id.image)).setImageBitmap(ImageValue.bitmapList.get(id));
		}
		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (id < ImageValue.mSelectedImage.size()) {
					ImageValue.mSelectedImage.remove(id);
				}
				finish();
			}
		});
	}
}
