/*
 * Decorates another list adapter. The wrapped adapter builds every row, and this class only adds
 * images afterwards. All other adapter calls, including observer registration, are passed straight
 * through, so both adapters share one data set and one set of observers. The image pipeline is
 * split across three parts: the SimpleWebImageCache holds the bitmaps, its bus carries one
 * ThumbnailMessage per request, and a one-shot receiver per request applies the result on the UI
 * thread.
 */
package com.belneza.kompas.official.commonsware.cwac;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.belneza.kompas.official.adapters.MasterAdapter;
import com.belneza.kompas.official.commonsware.cwac.cache.SimpleWebImageCache;
import com.belneza.kompas.official.configs.Logging;
import com.commonsware.cwac.bus.AbstractBus;

/**
 * Wraps a list adapter and fills the listed ImageViews of each row with the image whose URL is
 * the view's tag: at once when the cache has it in memory, else when the cache announces it on
 * the bus. A view is shown once its image is set.
 */
public class ThumbnailAdapter extends BaseAdapter {
	private Activity host;
	private ListAdapter wrapped;
	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
	/**
	 * Ids that a row does not contain are skipped, because findViewById then gives null.
	 */
	private int[] imageViewIds;

	public ThumbnailAdapter(Activity host, ListAdapter wrapped, SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache, int[] imageViewIds) {
		this.host = host;
		this.wrapped = wrapped;
		this.cache = cache;
		this.imageViewIds = imageViewIds;
	}

	/**
	 * The wrapped adapter, for lists that wrap a MasterAdapter.
	 */
	public MasterAdapter getMasterAdapter() {
		// Throws ClassCastException when the wrapped adapter is not a MasterAdapter.
		return (MasterAdapter) wrapped;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// processView runs on every call, recycled rows included, because a reused row's tag may
		// now name a different URL.
		View row = wrapped.getView(position, convertView, parent);
		processView(row);
		return row;
	}

	private void processView(View row) {
		if (row == null) {
			return;
		}

		for (int imageViewId : imageViewIds) {
			View view = row.findViewById(imageViewId);
			// Only a non-empty String tag is treated as a URL; any other view is left as the
			// wrapped adapter made it.
			if (view instanceof ImageView && view.getTag() instanceof String && !view.getTag().equals("")) {
				ImageView image = (ImageView) view;
				String url = (String) image.getTag();
				try {
					// Only memory is checked here on the UI thread; the disk and the network are
					// reached through requestImage.
					Bitmap bitmap = cache.get(url);
					if (bitmap != null) {
						showImage(image, bitmap);
					} else {
						requestImage(image, url);
					}
				} catch (Exception e) {
					// A failure for one view is logged, and the loop goes on with the next id.
					Logging.setLog(Logging.LOGTYPE.error, "", "thumbnail " + url, e);
				}
			}
		}
	}

	/**
	 * Asks the cache for the image and listens on the bus for this request's message. The image is
	 * set on the UI thread, if the view still shows the same URL by then.
	 */
	private void requestImage(ImageView image, String url) {
		final ThumbnailMessage message = cache.getBus().createMessage(url);
		message.setImageView(image);

		// Registered before cache.load, since load calls bus.send before returning when the image
		// is already in memory; registering afterwards could miss that message.
		cache.getBus().register(new AbstractBus.Receiver<ThumbnailMessage>() {
			public void onReceive(ThumbnailMessage received) {
				// Matched by identity, so several views waiting for the same URL each react only
				// to their own request.
				if (received != message) {
					return;
				}
				// Unregistering on its own message makes each receiver fire once.
				cache.getBus().unregister(this);
				// loadImage sends from a pool thread, so the view is only touched through
				// runOnUiThread.
				host.runOnUiThread(new Runnable() {
					public void run() {
						// Read again from memory; the result is null when the load failed, and the
						// view then stays as it was.
						Bitmap bitmap = cache.get(message.getKey());
						// A row recycled for URL B has tag B, so the late bitmap of URL A is
						// dropped.
						if (bitmap != null && message.getKey().equals(message.getImageView().getTag())) {
							showImage(message.getImageView(), bitmap);
						}
					}
				});
			}
		}, url);

		cache.load(url, message);
	}

	private void showImage(ImageView image, Bitmap bitmap) {
		image.setImageBitmap(bitmap);
		// Visibility is set here, so a row layout can keep its ImageView hidden until the image
		// arrives.
		image.setVisibility(View.VISIBLE);
	}

	@Override
	public void notifyDataSetChanged() {
		// Observers were registered on the wrapped adapter, so notifying it reaches them; super's
		// own observer list stays empty in that case.
		if (wrapped instanceof BaseAdapter) {
			((BaseAdapter) wrapped).notifyDataSetChanged();
		} else {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}
}
