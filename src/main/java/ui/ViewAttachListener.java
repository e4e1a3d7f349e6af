package ui;

import app.ui.binding.ViewCleaner;
import app.ui.binding.ViewCleanupTask;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {

    @Override
    public void onViewDetachedFromWindow(View view) {}

    @Override
    public void onViewAttachedToWindow(View view) {
        // Unregisters itself on the first attach, so the view is cleaned at most once by this
        // listener.
        view.removeOnAttachStateChangeListener(this);
        // Reading the map makes sure ViewCleaner is initialized before it is used.
        WeakHashMap<View, ViewCleanupTask> cleanupTasks = ViewCleaner.cleanupTasks;
        ViewCleaner.cleaner.clean(view);
    }
}
