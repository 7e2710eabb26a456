package com.evderio.app.andriod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.MyImageLoader;
import com.evderio.app.andriod.utils.MyImageLoaderHandler;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose image values are paths under the web root, loaded through MyImageLoader.
 */
public class ImageAdapter extends SimpleAdapter {

	private Context mContext;

	public ImageAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
	}

	@Override
	public void setViewImage(final ImageView v, String value) {
		final String url = Common.getUrl(value);
		v.setTag(url);
		MyImageLoader.getInstance(mContext, false).loadImage(url, new MyImageLoaderHandler.OnImageLoaderListener() {
			@Override
			public void onImageDownloader(Bitmap bitmap, String imgUrl) {
				// a recycled row may show another bank by now
				if (url.equals(v.getTag())) {
					v.setImageBitmap(bitmap);
				}
			}
		});
	}
}
