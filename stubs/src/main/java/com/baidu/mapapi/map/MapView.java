/* Stand-in for the Baidu map and location SDK (native, phone only): members MapActivity calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map view: no map tiles here; a plain ground with the user's location (a blue dot) at the
 * centre and the markers it is given (their pictures above their point), with the centre's
 * coordinates.
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 240, 225));
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		if (map.myLocationEnabled && map.myLocation != null) {
			paint.setColor(Color.rgb(30, 120, 200));
			canvas.drawCircle(cx, cy, 10, paint);
		}
		for (OverlayOptions o : map.overlays) {
			if (o instanceof MarkerOptions && ((MarkerOptions) o).icon != null && ((MarkerOptions) o).icon.bitmap != null) {
				android.graphics.Bitmap b = ((MarkerOptions) o).icon.bitmap;
				canvas.drawBitmap(b, cx - b.getWidth() / 2f, cy - 14 - b.getHeight(), null);
			}
		}
		if (map.center != null) {
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(24);
			canvas.drawText(String.format("%.5f, %.5f", map.center.latitude, map.center.longitude), 12, getHeight() - 12, paint);
		}
	}
}
