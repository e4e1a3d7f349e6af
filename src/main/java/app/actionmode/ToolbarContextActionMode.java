/*
 * Implements the action mode on an ActionBarContextView. Title, subtitle, custom view and
 * title-optional flag go straight to that view, and menu events from the MenuBuilder are forwarded
 * to the callback. The public context, actionBarView, callback and menu fields must be set before
 * use, because none of them is checked for null.
 */
package app.actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class ToolbarContextActionMode extends ContextActionMode implements MenuBuilder.Callback {

	public ActionBarContextView actionBarView;

	public Context context;
	public ContextActionModeCallback callback;
	public boolean finished;
	public MenuBuilder menu;
	public WeakReference<View> customViewRef;

	/**
	 * Forwards a menu item selection to the callback and returns its result unchanged.
	 */
	@Override public final boolean a(final MenuBuilder menu, final MenuItem item) {
		return callback.onActionItemClicked(this, item);
	}

	/**
	 * Re-runs the prepare callback, then calls l() on the view's presenter when one exists.
	 */
	@Override public final void b(final MenuBuilder menu) {
		invalidate();
		androidx.appcompat.widget.ActionMenuPresenter popup = actionBarView.d;
		if (popup != null) {
			popup.l();
		}
	}

	@Override public final void finish() {
		if (finished) {
			return;
		}
		// Set before the callback, so a finish() call made from inside onDestroyActionMode returns
		// early instead of destroying twice.
		finished = true;
		callback.onDestroyActionMode(this);
	}

	@Override public final View getCustomView() {
		final android.view.View view = customViewRef != null ? (android.view.View)customViewRef.get() : null;
		return (View)view;
	}

	@Override public final MenuBuilder getMenu() {
		return menu;
	}

	@Override public final MenuInflater getMenuInflater() {
		return new ContextMenuInflater(actionBarView.getContext());
	}

	@Override public final CharSequence getSubtitle() {
		return actionBarView.getSubtitle();
	}

	@Override public final CharSequence getTitle() {
		return actionBarView.getTitle();
	}

	@Override public final void invalidate() {
		callback.onPrepareActionMode(this, menu);
	}

	@Override public final boolean isTitleOptional() {
		return actionBarView.s;
	}

	@Override public final void setCustomView(final View view) {
		actionBarView.setCustomView(view);
		// A weak reference lets the view be collected once nothing else holds it, after which
		// getCustomView returns null; passing null clears the reference.
		WeakReference ref = view != null ? new WeakReference(view) : null;
		customViewRef = ref;
	}

	@Override public final void setSubtitleResource(final int resId) {
		setSubtitle(context.getString(resId));
	}

	@Override public final void setSubtitle(final CharSequence subtitle) {
		actionBarView.setSubtitle(subtitle);
	}

	@Override public final void setTitleResource(final int resId) {
		setTitle(context.getString(resId));
	}

	@Override public final void setTitle(final CharSequence title) {
		actionBarView.setTitle(title);
	}

	@Override public final void setTitleOptionalFlag(final boolean titleOptional) {
		super.titleOptional = titleOptional;
		actionBarView.setTitleOptional(titleOptional);
	}

}
