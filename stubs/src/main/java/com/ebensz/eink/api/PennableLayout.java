// Stand-in for the Ebensz pen SDK (E-ink handwriting devices; not served by any registry): a
// layout that takes finger/pen strokes, with undo/redo, save/load of the stroke data and export
// to a bitmap.
package com.ebensz.eink.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PennableLayout extends FrameLayout {

	/** One stroke: colour, width and its points (x0, y0, x1, y1, ...). */
	public static class Stroke {
		int color;
		float width;
		List<Float> points = new ArrayList<Float>();
	}

	private List<Stroke> strokes = new ArrayList<Stroke>();
	private List<Stroke> undone = new ArrayList<Stroke>();
	private Stroke current;
	private int strokeColor = Color.BLACK;
	private float strokeWidth = 8f;
	private boolean modified = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PennableLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public PennableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}

	public void showPenIconOnTaskBar(boolean show) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke();
			current.color = strokeColor;
			current.width = strokeWidth;
			strokes.add(current);
			undone.clear();
			modified = true;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.points.add(event.getX());
				current.points.add(event.getY());
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			current = null;
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawStrokes(canvas);
	}

	private void drawStrokes(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (Stroke stroke : strokes) {
			paint.setColor(stroke.color);
			paint.setStrokeWidth(stroke.width);
			canvas.drawPath(toPath(stroke), paint);
		}
	}

	private Path toPath(Stroke stroke) {
		Path path = new Path();
		for (int i = 0; i + 1 < stroke.points.size(); i += 2) {
			if (i == 0) {
				path.moveTo(stroke.points.get(i), stroke.points.get(i + 1));
			} else {
				path.lineTo(stroke.points.get(i), stroke.points.get(i + 1));
			}
		}
		return path;
	}

	public void undo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			modified = true;
			invalidate();
		}
	}

	public void redo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			modified = true;
			invalidate();
		}
	}

	public void clear() {
		strokes.clear();
		undone.clear();
		modified = true;
	}

	public boolean isDataModified() {
		return modified;
	}

	/**
	 * The strokes drawn, one entry each.
	 */
	public Stroke[] getCanvasGraphicsNodeData() {
		return strokes.toArray(new Stroke[strokes.size()]);
	}

	/**
	 * Bounds of all strokes (empty when there are none), written into rect.
	 */
	public Rect computeBounds(Rect rect) {
		RectF bounds = null;
		for (Stroke stroke : strokes) {
			RectF r = new RectF();
			toPath(stroke).computeBounds(r, true);
			r.inset(-stroke.width / 2, -stroke.width / 2);
			if (bounds == null) {
				bounds = r;
			} else {
				bounds.union(r);
			}
		}
		if (bounds == null) {
			rect.setEmpty();
		} else {
			bounds.roundOut(rect);
		}
		return rect;
	}

	/**
	 * The part rect of the drawing scaled to width x height.
	 */
	public Bitmap export(Rect rect, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (rect.width() > 0 && rect.height() > 0) {
			canvas.scale((float) width / rect.width(), (float) height / rect.height());
		}
		canvas.translate(-rect.left, -rect.top);
		drawStrokes(canvas);
		return bitmap;
	}

	public void save(String path) {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
			try {
				out.writeInt(strokes.size());
				for (Stroke stroke : strokes) {
					out.writeInt(stroke.color);
					out.writeFloat(stroke.width);
					out.writeInt(stroke.points.size());
					for (Float point : stroke.points) {
						out.writeFloat(point);
					}
				}
			} finally {
				out.close();
			}
			modified = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean load(String path) {
		if (!new File(path).isFile()) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			try {
				List<Stroke> loaded = new ArrayList<Stroke>();
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					Stroke stroke = new Stroke();
					stroke.color = in.readInt();
					stroke.width = in.readFloat();
					int size = in.readInt();
					for (int j = 0; j < size; j++) {
						stroke.points.add(in.readFloat());
					}
					loaded.add(stroke);
				}
				strokes = loaded;
				undone.clear();
				modified = false;
				return true;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
