// Replacement for the host's widget library: an ImageView that loads its image from a URL on a
// worker thread, in the server environment chosen, and tells its listener.
package com.tencent.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.open.serversetting.ServerSetting;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageView extends ImageView {

	public interface AsyncImageListener {
		void onImageLoaded(AsyncImageView view);

		void onImageFailed(AsyncImageView view);
	}

	private static final ExecutorService sLoader = Executors.newFixedThreadPool(2);

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private AsyncImageListener mListener;
	private String mUrl;
	private boolean mAlwaysLoad;

	public AsyncImageView(Context context) {
		super(context);
	}

	/** Loads even a URL it shows already. */
	public void setAsyncAlwaysLoad(boolean alwaysLoad) {
		mAlwaysLoad = alwaysLoad;
	}

	public void setAsyncImageListener(AsyncImageListener listener) {
		mListener = listener;
	}

	public void setAsyncImage(final String url) {
		if (url == null || url.equals(mUrl) && !mAlwaysLoad) {
			return;
		}
		mUrl = url;
		final String envUrl = ServerSetting.getInstance().getEnvUrl(url);
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try (InputStream in = new URL(envUrl).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					// reported below as a failure
				}
				final Bitmap loaded = bitmap;
				mMain.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(mUrl)) {
							return;
						}
						if (loaded != null) {
							setImageBitmap(loaded);
						}
						if (mListener != null) {
							if (loaded != null) {
								mListener.onImageLoaded(AsyncImageView.this);
							} else {
								mListener.onImageFailed(AsyncImageView.this);
							}
						}
					}
				});
			}
		});
	}
}
