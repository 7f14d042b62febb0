/*
 * Lets the user pick pictures from the device, browsing one folder at a time. loadImages fills
 * dirs from a media store query, and the folder with the most pictures is shown first in the grid.
 * The folder label opens a dialog for switching to another folder, and each switch installs a
 * fresh MyAdapter over that folder's names. The selection itself lives in ImageValue's static
 * state. initChoose runs before anything reads it, addChoose runs on confirm and cancelChoose runs
 * on Back. Because of that, the grid adapter and the count label work on a selection already sized
 * for this launch.
 */
package com.runner.org.imageutil.imageloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.util.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Album picker over the device's pictures (media store), one folder at a time. Extra
 * "photo_value" 102 picks one picture and finishes with result 102; otherwise "photo_num" is the
 * most pictures the selection may hold. Confirming copies the choice into
 * ImageValue.mSelectedImage; Back discards it.
 */
public class ImageChooseActivity extends BaseActivity {

	private static final int PHOTO_VALUE = 102;

	/** Folder path → names of its pictures, newest first. */
	private Map<String, List<String>> dirs = new LinkedHashMap<String, List<String>>();
	private GridView mGridView;
	private TextView mChooseDir;
	private TextView mImageCount;
	private TextView photo_choose_num;
	private int photoValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_choose);
		// Without the extra the value is 0, which means multi-pick mode.
		photoValue = getIntent().getIntExtra("photo_value", 0);
		// Single-pick mode forces a limit of 1. In multi-pick mode the limit comes from
		// "photo_num", defaulting to 1.
		ImageValue.initChoose(photoValue == PHOTO_VALUE ? 1 : getIntent().getIntExtra("photo_num", 1));

		mGridView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		photo_choose_num = (TextView) findViewById(R.id.photo_choose_num);
		// Reads the count only after initChoose has prepared the selection for this launch.
		photo_choose_num.setText(ImageValue.mSelectedImageNew.size() + "");

		loadImages();
		// The folder with the most pictures is shown first.
		String first = null;
		for (String dir : dirs.keySet()) {
			// Ties keep the earlier folder, because the comparison is strict. Folders are inserted
			// in order of their newest picture, so with A and B both holding 5 pictures, A stays
			// if its newest picture is more recent.
			if (first == null || dirs.get(dir).size() > dirs.get(first).size()) {
				first = dir;
			}
		}
		// With no pictures at all, no folder is shown and the grid stays empty.
		if (first != null) {
			showDir(first);
		}

		mChooseDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDir();
			}
		});
		findViewById(R.id.id_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageValue.addChoose();
				// The 102 result is set only in single-pick mode with at least one picture
				// committed. Otherwise the activity finishes with the default result.
				if (photoValue == PHOTO_VALUE && ImageValue.mSelectedImage.size() > 0) {
					setResult(PHOTO_VALUE);
				}
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		ImageValue.cancelChoose();
		super.onBackPressed();
	}

	/** Reads the JPEG and PNG pictures of the media store, grouped by folder. */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA},
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves dirs empty, so the screen shows no folder.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			File file = new File(cursor.getString(0));
			String dir = file.getParent();
			// A path with no parent folder cannot be grouped, so it is skipped.
			if (dir == null) {
				continue;
			}
			// A folder's place in the LinkedHashMap is fixed by its first row, which is its most
			// recently modified picture.
			if (!dirs.containsKey(dir)) {
				dirs.put(dir, new ArrayList<String>());
			}
			dirs.get(dir).add(file.getName());
		}
		cursor.close();
	}

	private void showDir(String dir) {
		List<String> names = dirs.get(dir);
		mGridView.setAdapter(new MyAdapter(this, names, R.layout.item_imagechoose_grid, dir, photo_choose_num));
		mChooseDir.setText(new File(dir).getName());
		mImageCount.setText("共" + names.size() + "张");
	}

	private void chooseDir() {
		// The paths array is taken once, so the index the dialog returns maps to the same folder
		// as the label built at that index.
		final String[] paths = dirs.keySet().toArray(new String[0]);
		String[] items = new String[paths.length];
		for (int i = 0; i < paths.length; i++) {
			items[i] = new File(paths[i]).getName() + " (" + dirs.get(paths[i]).size() + ")";
		}
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDir(paths[which]);
			}
		}).show();
	}
}
