package com.ue.oa.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码: a random code drawn with noise lines.
 */
public class CodeUtils {

	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 110;
	private static final int HEIGHT = 50;

	private static CodeUtils instance;

	private Random random = new Random();
	private String code = "";

	public static synchronized CodeUtils getInstance() {
		if (instance == null) {
			instance = new CodeUtils();
		}
		return instance;
	}

	/**
	 * 生成新的验证码并画出来.
	 */
	public Bitmap createBitmap() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			builder.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = builder.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 24, HEIGHT * 0.7f + random.nextInt(8), paint);
		}
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
