package com.ue.asf.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xsf.crypto.MD5;
import xsf.util.StringHelper;

/**
 * 异步下载并显示图片, 图片缓存在内存中, 可同时缓存到临时目录.<br>
 * type为1时缩放到width x height(如头像), 其他按比例缩放到width x height之内
 */
public class ImageDownloader {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private boolean isCache;
	private int width;
	private int height;
	private int type;
	private int loadingImage;
	private int errorImage;
	private int noImage;
	private View loadingView;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageDownloader(Context context) {
		this(context, false);
	}

	/**
	 * @param isCache 是否把下载的图片保存到临时目录
	 */
	public ImageDownloader(Context context, boolean isCache) {
		this.isCache = isCache;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLoadingImage(int loadingImage) {
		this.loadingImage = loadingImage;
	}

	public void setErrorImage(int errorImage) {
		this.errorImage = errorImage;
	}

	public void setNoImage(int noImage) {
		this.noImage = noImage;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void display(final ImageView imageView, final String url) {
		if (imageView == null) {
			return;
		}
		if (StringHelper.isNullOrEmpty(url)) {
			imageView.setTag(null);
			if (noImage != 0) {
				imageView.setImageResource(noImage);
			}
			return;
		}
		final String key = type + "_" + width + "x" + height + "_" + url;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setTag(url);
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setTag(url);
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		final View progressView = loadingView;
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded != null) {
					memoryCache.put(key, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressView != null) {
							progressView.setVisibility(View.GONE);
						}
						// 列表中的ImageView可能已被复用显示其他地址
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (loaded != null) {
							imageView.setImageBitmap(loaded);
						} else if (errorImage != 0) {
							imageView.setImageResource(errorImage);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		try {
			byte[] data = null;
			File file = new File(ASFApplication.getTempDir() + "image/" + MD5.getMD5(url));
			if (isCache && file.isFile()) {
				data = read(new FileInputStream(file));
			} else {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					data = read(con.getInputStream());
					if (isCache && data != null) {
						FileHelper.copyAndCloseStream(new ByteArrayInputStream(data), file);
					}
				}
				con.disconnect();
			}
			return data != null ? decode(data) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(byte[] data) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		if (type == 1) {
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale < 1) {
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
