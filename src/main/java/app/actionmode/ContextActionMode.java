/*
 * Defines the contract for a contextual action mode. Subclasses supply the title, subtitle, custom
 * view and menu, and report lifecycle events to a ContextActionModeCallback, which creates and
 * prepares the mode's menu, handles clicks on it and tears it down.
 */
package app.actionmode;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

public abstract class ContextActionMode {
	/**
	 * Arbitrary object a caller can attach to the mode; nothing here reads it.
	 */
	public Object tag;

	/**
	 * Set by the toolbar subclass in setTitleOptionalFlag, alongside the view's own flag.
	 */
	public boolean titleOptional;

	public abstract void finish();

	public abstract View getCustomView();

	public abstract MenuBuilder getMenu();

	public abstract MenuInflater getMenuInflater();

	public abstract CharSequence getSubtitle();

	public abstract CharSequence getTitle();

	public abstract void invalidate();

	public abstract boolean isTitleOptional();

	public abstract void setCustomView(final View view);

	public abstract void setSubtitleResource(final int resId);

	public abstract void setSubtitle(final CharSequence subtitle);

	public abstract void setTitleResource(final int resId);

	public abstract void setTitle(final CharSequence title);

	public abstract void setTitleOptionalFlag(final boolean titleOptional);

	public static interface ContextActionModeCallback {
		boolean onCreateActionMode(final ContextActionMode mode, final Menu menu);

		boolean onPrepareActionMode(final ContextActionMode mode, final MenuBuilder menu);

		boolean onActionItemClicked(final ContextActionMode mode, final MenuItem item);

		void onDestroyActionMode(final ContextActionMode mode);

	}
}
