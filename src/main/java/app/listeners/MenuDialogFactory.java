/*
 * Builds a cancellable timer menu dialog with three rows that can be shown or hidden. Each row has
 * a button that hands its index (0, 1 or 2) to a TimerPickerClickListener.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.ids.StringIds;
import app.sync.TranslationManager;

public final class MenuDialogFactory {
    public static int maxDuration;
    public static int minDuration;
    public static int minHours;
    public static int maxHours;
    public static int minMinutes;
    public static int maxMinutes;

    public static AlertDialog createMenuDialog(Context context, boolean showFirst, boolean showSecond, boolean showThird) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_lwp_timer_menu_title));
        // Rows and buttons are looked up by fixed resource ids in the inflated layout, and each
        // button is searched for inside its own row.
        View contentView = LayoutInflater.from(context).inflate(2131427471, null);
        builder.setView(contentView);
        View firstRow = contentView.findViewById(2131231896);
        View secondRow = contentView.findViewById(2131231895);
        View thirdRow = contentView.findViewById(2131231894);
        View firstButton = firstRow.findViewById(2131230914);
        View secondButton = secondRow.findViewById(2131230913);
        View thirdButton = thirdRow.findViewById(2131230912);
        // Hidden rows use GONE, so they take no space; their buttons still get listeners but
        // cannot be tapped.
        firstRow.setVisibility(showFirst ? View.VISIBLE : View.GONE);
        secondRow.setVisibility(showSecond ? View.VISIBLE : View.GONE);
        thirdRow.setVisibility(showThird ? View.VISIBLE : View.GONE);
        firstButton.setOnClickListener(new TimerPickerClickListener(0));
        secondButton.setOnClickListener(new TimerPickerClickListener(1));
        thirdButton.setOnClickListener(new TimerPickerClickListener(2));
        // create() must run before setTag so that the tags hold the same finished dialog instance
        // that is returned.
        AlertDialog dialog = builder.create();
        // The buttons carry the dialog so their listener can close it
        firstButton.setTag(dialog);
        secondButton.setTag(dialog);
        thirdButton.setTag(dialog);
        return dialog;
    }
}
