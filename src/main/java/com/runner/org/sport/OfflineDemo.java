/*
 * Screen for Baidu offline city maps. init(this) registers the activity as the
 * MKOfflineMapListener, so download progress arrives in onGetOfflineMapState. A city id reaches
 * cidView from a name search or from a tap in the city list. Start, pause and delete all act on
 * whatever id cidView holds. The list of maps on the device is rebuilt after button clicks and
 * after each download update. The MKOfflineMap is destroyed in onDestroy.
 */
package com.runner.org.sport;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.runner.org.R;
import com.runner.org.util.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline city maps: find a city (by name or from the city list), then download, pause or delete
 * its map. "下载管理" lists the maps on the device with their progress.
 */
public class OfflineDemo extends BaseActivity implements View.OnClickListener, MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private EditText cityNameView;
	private TextView cidView;
	private TextView stateView;
	private View cityListLayout;
	private View localMapLayout;
	private ArrayAdapter<String> localAdapter;
	/**
	 * Kept so that a tapped position maps back to its record. The name list is built in the same
	 * order, so position i in the list is cities.get(i).
	 */
	private List<MKOLSearchRecord> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		mOffline = new MKOfflineMap();
		mOffline.init(this);

		cityNameView = (EditText) findViewById(R.id.city);
		cidView = (TextView) findViewById(R.id.cityid);
		stateView = (TextView) findViewById(R.id.state);
		cityListLayout = findViewById(R.id.citylist_layout);
		localMapLayout = findViewById(R.id.localmap_layout);
		int[] buttons = {R.id.search, R.id.start, R.id.stop, R.id.del, R.id.clButton, R.id.localButton};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		cities = mOffline.getOfflineCityList();
		List<String> names = new ArrayList<String>();
		for (MKOLSearchRecord r : cities) {
			// The size is given in bytes and divided by 1048576. For example, 52428800 bytes shows
			// as "50.0MB".
			names.add(r.cityName + "(" + r.cityID + ")   " + String.format("%.1fMB", r.size / 1048576.0));
		}
		ListView allCityList = (ListView) findViewById(R.id.allcitylist);
		allCityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		allCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityNameView.setText(cities.get(position).cityName);
				cidView.setText(cities.get(position).cityID + "");
			}
		});

		localAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.localmaplist)).setAdapter(localAdapter);
		updateLocalList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			List<MKOLSearchRecord> records = mOffline.searchCity(cityNameView.getText().toString());
			// Only a single match is accepted. No match or several matches shows a toast and
			// returns before the local list is refreshed.
			if (records == null || records.size() != 1) {
				showToast("没有找到该城市");
				return;
			}
			// Only the id field changes, and the name field keeps the text the user typed.
			cidView.setText(records.get(0).cityID + "");
			break;
		case R.id.start:
			mOffline.start(getCityId());
			break;
		case R.id.stop:
			mOffline.pause(getCityId());
			break;
		case R.id.del:
			mOffline.remove(getCityId());
			stateView.setText("");
			break;
		case R.id.clButton:
			cityListLayout.setVisibility(View.VISIBLE);
			localMapLayout.setVisibility(View.GONE);
			break;
		case R.id.localButton:
			cityListLayout.setVisibility(View.GONE);
			localMapLayout.setVisibility(View.VISIBLE);
			break;
		}
		updateLocalList();
	}

	/**
	 * An empty or non-numeric id field gives -1, which is passed to the map calls as is.
	 */
	private int getCityId() {
		try {
			return Integer.parseInt(cidView.getText().toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void updateLocalList() {
		localAdapter.clear();
		for (MKOLUpdateElement e : mOffline.getAllUpdateInfo()) {
			// A ratio of exactly 100 is shown as downloaded, and any other value as a percentage.
			localAdapter.add(e.cityName + "   " + (e.ratio == 100 ? "已下载" : e.ratio + "%"));
		}
		localAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			// For download updates, state is passed to getUpdateInfo as the city id. A null result
			// skips only the status line, and the list is still refreshed.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				stateView.setText(update.cityName + " " + update.ratio + "%");
			}
			updateLocalList();
		}
	}

	@Override
	protected void onDestroy() {
		// The offline map is released before the activity finishes its own teardown.
		mOffline.destroy();
		super.onDestroy();
	}
}
