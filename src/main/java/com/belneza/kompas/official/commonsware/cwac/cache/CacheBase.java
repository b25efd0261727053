/*
 * Used by SimpleWebImageCache. getCacheFile maps a key to a path, isCached checks that path and
 * may delete it, and cleanDiskCache runs the same check over the whole folder.
 */
package com.belneza.kompas.official.commonsware.cwac.cache;

import com.belneza.kompas.official.components.Util;

import java.io.File;

/**
 * The disk side of a cache: one file per key in the cache folder, named by the MD5 of the key,
 * dropped when the policy ejects it.
 */
public class CacheBase {

	/**
	 * Decides when a cached file is too old to be used.
	 */
	public interface DiskCachePolicy {
		boolean eject(File file);
	}

	private File cacheRoot;
	private DiskCachePolicy policy;

	public CacheBase(File cacheRoot, DiskCachePolicy policy) {
		this.cacheRoot = cacheRoot;
		this.policy = policy;
	}

	protected File getCacheFile(String key) {
		// The MD5 hex gives a fixed-length file name that is free of the slashes and colons of a
		// URL.
		return new File(cacheRoot, Util.md5(key));
	}

	/**
	 * True when the file is there and the policy keeps it. A file the policy ejects is deleted.
	 */
	protected boolean isCached(File file) {
		if (!file.exists()) {
			return false;
		}
		// A null policy keeps every existing file.
		if (policy != null && policy.eject(file)) {
			file.delete();
			return false;
		}
		return true;
	}

	/**
	 * Deletes every file of the cache folder that the policy ejects.
	 */
	protected void cleanDiskCache() {
		File[] files = cacheRoot.listFiles();
		// listFiles gives null when the folder is missing or unreadable, and then nothing is
		// cleaned.
		if (files != null) {
			for (File file : files) {
				// Called for its deletion side effect; the result is ignored.
				isCached(file);
			}
		}
	}
}
