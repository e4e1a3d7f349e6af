/*
 * Base class for actions queued for upload, stored as a `Base64BufferObject`. On `sync`, the
 * action's class name, shortened when it lies in the queued-action package, goes into
 * `entity.type`. The bytes produced by `write` go into `entity.base64Buffer` as Base64, and the
 * base class then saves the record. `read` is the counterpart that subclasses use to restore
 * fields from such a buffer.
 */
package app.sync;

import android.util.Base64;

import app.model4.Base64BufferObject;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import com.nortedor.mpost.queued.action.AddTagQAE;

import java.io.IOException;

public abstract class QueuedSyncAction extends SyncedEntity<Base64BufferObject> {
	public static String packagePrefix;

	/**
	 * Built once and cached in `packagePrefix`. It is the package of `AddTagQAE` with its trailing
	 * dot, and the literal package name is used if that derivation comes out empty.
	 */
	public static String getActionPackagePrefix() {
		if (packagePrefix == null) {
			String prefix = AddTagQAE.class.getName();
			// For `com.nortedor.mpost.queued.action.AddTagQAE`, the last dot is followed by
			// `AddTagQAE`, so the result ends in `queued.action.`.
			final int i = prefix.lastIndexOf('.');
			if (i > 0) {
				prefix = prefix.substring(0, i + 1);
			} else {
				prefix = null;
			}
			if (StringUtils.isNullOrEmpty(prefix)) {
				prefix = "com.nortedor.mpost.queued.action.";
			}
			packagePrefix = (prefix == null ? "" : prefix);
		}
		return packagePrefix;
	}

	@Override
	public final void sync(ItemAction action, boolean ensureItemActionsExists) {
		String className = getClass().getName();
		if (className.startsWith(getActionPackagePrefix())) {
			// The leading dot is kept: "com.nortedor.mpost.queued.action.EndBreakQAE" becomes
			// ".EndBreakQAE". Classes outside that package keep their full name.
			className = className.substring(getActionPackagePrefix().length() - 1);
		}
		entity.type = className;

		// An empty write yields a null `base64Buffer` rather than an empty string.
		byte[] buffer = null;
		final ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
		write(writer);
		buffer = writer.buffer.toByteArray();
		String base64Buffer = null;
		if (buffer != null && buffer.length > 0) {
			base64Buffer = Base64.encodeToString(buffer, Base64.DEFAULT);
		}
		entity.base64Buffer = base64Buffer;

		// `ensureItemActionsExists` is always passed as false, whatever the caller gave.
		super.sync(action, false);
	}

	public QueuedSyncAction() {
		super();
	}

	private QueuedSyncAction(Base64BufferObject baseBufferObject) {
		super(baseBufferObject);
	}

	private QueuedSyncAction(String key) {
		super(key);
	}

	public abstract void read(ByteArrayUtils.ByteReader reader) throws IOException;

	public abstract void write(ByteArrayUtils.ByteWriter writer);
}
