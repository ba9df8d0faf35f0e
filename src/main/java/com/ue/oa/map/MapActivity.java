/*
 * Shows a Baidu map, locates the device and marks the resolved address of the first position fix
 * with a text marker. Location fixes reach MyLocationListenner, which on the first fix centres the
 * map and starts a reverse geocode; onGetReverseGeoCodeResult then stores the address and draws
 * the marker. If the starting intent carries a bundle under MapHelp.MAP_BUNDLE, the send and
 * request buttons are hidden and the coordinates in that bundle's MAP_DATA replace the device's.
 * Otherwise send returns the current location as a JSON string, and request runs the first-fix
 * steps again.
 */
package com.ue.oa.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.R;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class MapActivity extends Activity implements OnClickListener,
		OnGetGeoCoderResultListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Bundle locationBundle;
	// 定位相关
	private LocationClient mLocClient;
	private String locationTitle = null;
	private double latitude, longitude;
	private View viewCache;
	private View send;
	private View request;
	/**
	 * Shared by initMap, which registers it, and by every fix the location client delivers.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private GeoCoder mSearch = null;

	/**
	 * Marks that the next fix must centre the map and geocode. The listener clears it, and only
	 * the request button sets it again.
	 */
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the map SDK is set up before the layout's MapView is
		// created.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(utils.getLayoutId(R.layout.map_view));

		// Order matters: initView reads locationBundle set by initParameters, initClick needs the
		// send and request views from initView, and initMap needs mMapView.
		initParameters();
		initView();
		initClick();
		initMap();
	}

	private void initMap() {
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMyLocationEnabled(true);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for fixes in Baidu latitude/longitude, the coordinate system the map and
		// geocoder use here.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		// Zoom level 18 is set before the first fix arrives, so later recentring keeps this zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.setMapStatus(msu);
		mLocClient.setLocOption(option);

		// Replaces the popup view inflated in initView; the reverse-geocode handler reads its
		// location_tips text view from this instance.
		viewCache = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
		// Started only after the option and listener are set, so every fix uses these settings.
		mLocClient.start();
	}

	private void initParameters() {
		Intent intent = getIntent();
		locationBundle = intent.getBundleExtra(MapHelp.MAP_BUNDLE);
	}

	private void initView() {
		mMapView = (MapView) findViewById(utils.getViewId(R.id.bmapView));
		send = findViewById(utils.getViewId(R.id.send));
		request = findViewById(utils.getViewId(R.id.request));

		viewCache = LayoutInflater.from(this).inflate(
				utils.getLayoutId(R.layout.pop_layout), null);

		// A supplied bundle means an existing location is being shown, so sending or re-requesting
		// is hidden.
		if (locationBundle != null) {
			send.setVisibility(View.GONE);
			request.setVisibility(View.GONE);
		}

	}

	private void initClick() {
		findViewById(utils.getViewId(R.id.back)).setOnClickListener(this);
		send.setOnClickListener(this);
		request.setOnClickListener(this);
	}

	// 把选中的控件转换成图片
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED with size 0 lets the view measure at its own preferred size. Layout at that
		// size must happen before the drawing cache can hold its pixels. The bitmap returned is
		// the view's own cache.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.back)) {
			finish();
		} else if (v.getId() == utils.getViewId(R.id.send)) {
			Intent intent = new Intent();
			intent.putExtra("LOCATION", getLocationContent());
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == utils.getViewId(R.id.request)) {
			// Resetting the flag makes the next fix recentre the map and geocode again, replacing
			// the marker and title.
			isFirstLoc = true;
			mLocClient.requestLocation();
			SystemUtils.showToast(this, "正在请求位置，请稍后！");
		}
	}

	/**
	 * Builds the rows JSON shape that the listener reads back from MAP_DATA, with numbers written
	 * as strings. With latitude 31.2 and longitude 121.5 it gives {"rows":[ {"location":
	 * "<title>", "latitude": "31.2", "longitude": "121.5"} ]}. Before any geocode result,
	 * locationTitle is null and is written as the text null.
	 */
	public String getLocationContent() {
		String content = "{\"rows\":[ {\"location\": \"" + locationTitle
				+ "\", \"latitude\": \"" + latitude + "\", \"longitude\": \""
				+ longitude + "\"} ]}";
		return content;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The client is stopped first so no new fix arrives while the map is torn down.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
		} else {
			// Clearing removes the earlier marker, so only one marker shows at a time.
			mBaiduMap.clear();
			TextView popText = (TextView) viewCache
					.findViewById(R.id.location_tips);
			locationTitle = result.getAddress();
			popText.setText("[位置]\n" + locationTitle);
			// The popup text view is turned into a bitmap through getBitmapFromView and used as
			// the marker icon at the geocoded point.
			OverlayOptions options = new MarkerOptions().position(
					result.getLocation()).icon(
					BitmapDescriptorFactory.fromBitmap(getBitmapFromView(popText)));
			mBaiduMap.addOverlay(options);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Every fix updates the my-location dot; only a fix with isFirstLoc set does more.
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;

				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// In bundle mode, the device fix only updates the dot. After ArrayHelper.add fills
				// the list, its first object supplies the title and coordinates that are centred
				// and geocoded.
				if (locationBundle != null) {
					String content = locationBundle.getString(MapHelp.MAP_DATA);
					JSONArray array = EzwebClient.getJSONArray(MapActivity.this,
							content);
					if (array != null) {
						List<JSONObject> list = new ArrayList<JSONObject>();
						ArrayHelper.add(list, array);
						JSONObject object = list.get(0);
						locationTitle = JSONHelper.getString(object, "location");
						latitude = JSONHelper.getDouble(object, "latitude");
						longitude = JSONHelper.getDouble(object, "longitude");
					}
				}

				LatLng ll = new LatLng(latitude, longitude);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

				// The geocode answer arrives later in onGetReverseGeoCodeResult, which sets
				// locationTitle from the address.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
