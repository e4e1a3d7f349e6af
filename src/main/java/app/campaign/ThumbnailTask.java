/*
 * Callable that fetches the cached site file for the given path and decodes it with
 * BitmapUtils.decodeFile, passing 1024 twice; call returns the decoded result.
 */
package app.campaign;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.util.BitmapUtils;

import java.util.concurrent.Callable;

public final class ThumbnailTask implements Callable {
	public final String path;

	public ThumbnailTask(final String thumbPath) {
		path = thumbPath;
	}

	@Override public final Object call() {
		return BitmapUtils.decodeFile(FileCache.getCachedSiteFile(AppBootstrap.appContext, path), 1024, 1024);
	}

}
