package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexlockpatternex.util.CallBackErrorCount;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.util.UtilModel;

/**
 * 九宫格手势密码: 3x3 个点, 手指划过的点按顺序连起来, 抬起时把点的序号 (1-9) 连成的字符串交给
 * OnCompleteListener. 第一次画的手势存在 com.way.locus.LocusPassWordView.temp, 设好的手势存在
 * com.way.locus.LocusPassWordView / com.way.locus.password.
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private static final String TEMP_PREFS = "com.way.locus.LocusPassWordView.temp";
	private static final String PREFS = "com.way.locus.LocusPassWordView";
	private static final String KEY = "com.way.locus.password";

	private final List<Integer> points = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener onCompleteListener;
	private UtilModel utilModel;
	private CallBackErrorCount callError;
	/** 是否显示手指划过的轨迹 */
	private boolean orN = true;
	private boolean error;
	private float touchX = -1, touchY = -1;
	/** markError 排下的清除, 新的手势开始时取消 */
	private Runnable clearError;

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrN(boolean orN) {
		this.orN = orN;
	}

	public void setUtilModel(UtilModel utilModel) {
		this.utilModel = utilModel;
	}

	public void setCallError(CallBackErrorCount callError) {
		this.callError = callError;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.onCompleteListener = listener;
	}

	/** 记下第一次画的手势, 供再次输入时比对 */
	public void setPassWord(String password) {
		getContext().getSharedPreferences(TEMP_PREFS, Context.MODE_PRIVATE).edit().putString(KEY, password).commit();
	}

	/** 与第一次画的手势比对 */
	public boolean verifyPassword(String password) {
		return password != null && password.equals(temp().getString(KEY, null));
	}

	/** 与设好的手势比对 */
	public boolean verifyPasswordS(String password) {
		return password != null
				&& password.equals(getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null));
	}

	public boolean isPasswordEmpty() {
		return temp().getString(KEY, null) == null;
	}

	private SharedPreferences temp() {
		return getContext().getSharedPreferences(TEMP_PREFS, Context.MODE_PRIVATE);
	}

	public void setError(boolean error) {
		this.error = error;
		invalidate();
	}

	public boolean isError() {
		return error;
	}

	/** 显示错误的手势, ERROR_CLEAR_TIME 毫秒后清除, 除非其间已开始画新的手势 */
	public void markError() {
		invalidate();
		postDelayed(clearError = new Runnable() {
			@Override
			public void run() {
				points.clear();
				error = false;
				invalidate();
			}
		}, Contains.ERROR_CLEAR_TIME);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int preferred = (int) (280 * getResources().getDisplayMetrics().density);
		int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	private float cell() {
		return getWidth() / 3f;
	}

	/** 手指下的点 (0-8), 不在点上为 -1 */
	private int pointAt(float x, float y) {
		float cell = cell();
		int col = (int) (x / cell);
		int row = (int) (y / cell);
		if (col < 0 || col > 2 || row < 0 || row > 2) {
			return -1;
		}
		float dx = x - (col + 0.5f) * cell;
		float dy = y - (row + 0.5f) * cell;
		return dx * dx + dy * dy <= cell * cell / 9f ? row * 3 + col : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(clearError);
			points.clear();
			error = false;
		case MotionEvent.ACTION_MOVE:
			int p = pointAt(event.getX(), event.getY());
			if (p >= 0 && !points.contains(p)) {
				points.add(p);
			}
			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			touchX = touchY = -1;
			StringBuilder password = new StringBuilder();
			for (int i : points) {
				password.append(i + 1);
			}
			if (password.length() > 0 && onCompleteListener != null) {
				onCompleteListener.onComplete(password.toString());
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cell();
		int lineColor = error ? Color.parseColor("#ed0505") : Color.parseColor("#2f8ee6");
		if (orN) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(cell / 20);
			paint.setColor(lineColor);
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine(cx(points.get(i - 1)), cy(points.get(i - 1)), cx(points.get(i)), cy(points.get(i)), paint);
			}
			if (!points.isEmpty() && touchX >= 0) {
				int last = points.get(points.size() - 1);
				canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 9; i++) {
			boolean on = points.contains(i) && (orN || error);
			paint.setColor(on ? lineColor : Color.parseColor("#9e9e9e"));
			canvas.drawCircle(cx(i), cy(i), cell / (on ? 5 : 8), paint);
		}
	}

	private float cx(int i) {
		return (i % 3 + 0.5f) * cell();
	}

	private float cy(int i) {
		return (i / 3 + 0.5f) * cell();
	}
}
