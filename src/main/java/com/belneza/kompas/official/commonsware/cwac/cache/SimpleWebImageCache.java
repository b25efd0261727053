/*
 * Serves bitmaps to ThumbnailAdapter in three layers. get looks only at the LruCache. load answers
 * at once from memory; otherwise it queues the message under its URL in pending and, for the first
 * request of that URL, submits loadImage to the pool. loadImage tries the disk file, then the
 * network, puts a decoded bitmap in memory, writes the downloaded bytes to disk and then drains
 * pending. The constructor queues a disk clean-up as the pool's first task.
 */
package com.belneza.kompas.official.commonsware.cwac.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.commonsware.cwac.bus.AbstractBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Images by URL: the last maxSize of them in memory, the downloaded files in the cache folder
 * for as long as the policy keeps them. Images are loaded on background threads, and each
 * request's message is sent on the bus once its image is loaded.
 */
public class SimpleWebImageCache<B extends AbstractBus<M, ?, ?>, M> extends CacheBase {
	/**
	 * At most three images load at once; further loads wait in the pool's queue.
	 */
	private static final int LOAD_THREADS = 3;

	private B bus;
	/**
	 * LruCache's default sizeOf is 1, so maxSize counts bitmaps, not bytes.
	 */
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * The messages waiting for each URL that is being loaded.
	 */
	private HashMap<String, List<M>> pending = new HashMap<String, List<M>>();
	private ExecutorService executor = Executors.newFixedThreadPool(LOAD_THREADS, new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "SimpleWebImageCache");
			// Daemon threads do not keep the JVM alive for unfinished downloads.
			thread.setDaemon(true);
			return thread;
		}
	});

	public SimpleWebImageCache(File cacheRoot, CacheBase.DiskCachePolicy policy, int maxSize, B bus) {
		super(cacheRoot, policy);
		this.bus = bus;
		memoryCache = new LruCache<String, Bitmap>(maxSize);

		// Runs on the pool, so the UI thread does not list the folder; it is queued before any
		// load.
		executor.execute(new Runnable() {
			public void run() {
				cleanDiskCache();
			}
		});
	}

	public B getBus() {
		return bus;
	}

	/**
	 * The image of the URL when it is in memory, else null.
	 */
	public Bitmap get(String key) {
		return memoryCache.get(key);
	}

	/**
	 * Sends the message once the image of the URL is loaded, from the cache folder or else from
	 * the net. The message is also sent when loading failed; get then gives null. A URL already
	 * being loaded is not loaded twice.
	 */
	public void load(final String key, M message) {
		// On a hit, the message is sent at once on the caller's thread, before this method
		// returns.
		if (memoryCache.get(key) != null) {
			bus.send(message);
			return;
		}

		// The lock makes the check and the insert one step, so callers for the same URL start only
		// one load; e.g. three rows with one URL give one download and three messages.
		synchronized (pending) {
			List<M> messages = pending.get(key);
			if (messages != null) {
				messages.add(message);
				return;
			}
			messages = new ArrayList<M>();
			messages.add(message);
			// Put in before execute, so loadImage always finds this list when it drains pending.
			pending.put(key, messages);
		}

		executor.execute(new Runnable() {
			public void run() {
				loadImage(key);
			}
		});
	}

	private void loadImage(String key) {
		Bitmap bitmap = null;
		try {
			File file = getCacheFile(key);
			// isCached deletes a file that the policy ejects, so a stale image is downloaded
			// again.
			if (isCached(file)) {
				// decodeFile gives null for a damaged file, which then falls through to the
				// download.
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}

			if (bitmap == null) {
				byte[] data = download(key);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						// Only bytes that decoded are written, so a body that is not an image is
						// not saved.
						save(file, data);
					}
				}
			}
		} catch (Throwable e) {
			// Throwable also catches OutOfMemoryError from decoding, so the waiting messages are
			// still sent below.
			Logging.setLog(Logging.LOGTYPE.error, "", "load image " + key + ": " + e, null);
		}

		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}

		List<M> messages;
		synchronized (pending) {
			// Once the entry is removed under the lock, a later load of this URL either hits
			// memory or starts a fresh task.
			messages = pending.remove(key);
		}
		if (messages != null) {
			for (M message : messages) {
				// Sent on this pool thread, after the lock is released, to every waiting request,
				// whether or not a bitmap was made.
				bus.send(message);
			}
		}
	}

	/**
	 * The body of the URL, or null when the answer is not 200 or the connection failed.
	 */
	private byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(Global.CONNECTION_TIMEOUT);
			connection.setReadTimeout(Global.CONNECTION_TIMEOUT);
			// Any status other than 200, e.g. 304 or 404, gives null without reading a body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			// readAll closes the stream, and the finally block disconnects on every path.
			return Util.readAll(connection.getInputStream());
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "download image " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A file that can't be written is left out; the image stays in memory.
	 */
	private void save(File file, byte[] data) {
		try {
			// Creates or truncates the file at the MD5 name of the URL.
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "save image " + file, e);
		}
	}
}
