/*
 * Base for dialogs that edit one form answer. The constructor stores the context, host screen,
 * event state, sub-form, item template and answer in public final fields, and subclasses build
 * their dialog from these in createDialog; click listeners read the same fields later.
 */
package app.dialog;

import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;

import android.app.Dialog;
import android.content.Context;

public abstract class DialogFactory {
    public final Context context;
    public final StatusBarActivity host;
    public final EventState store;
    public final EventSubForm bucket;
    public final FormItem template;
    public final Answer item;

    public DialogFactory(Context context, StatusBarActivity host, EventState store, EventSubForm bucket, FormItem template, Answer item)
    {
        this.context = context;
        this.host = host;
        this.store = store;
        this.bucket = bucket;
        this.template = template;
        this.item = item;
    }

    public abstract Dialog createDialog();
}
