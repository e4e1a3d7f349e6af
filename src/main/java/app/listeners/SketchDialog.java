/*
 * Builds the visitor checkout dialog for a sketch field: an editable drawing view, placed in the
 * signature layout over a white background and preloaded with any picture already stored in the
 * response. OK passes the sketch view itself to DialogClickListener, while the unset button goes
 * to ActionClickListener. activity and model must be set before createDialog.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.db.CursorAccessors;
import app.dialog.ActionClickListener;
import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.model2.CachedBitmap;
import app.model2.FieldResponse;
import app.model2.VisitContext;
import app.sync.TranslationManager;
import com.nortedor.widget.VehicleSketchView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_visitor_checkout;

public final class SketchDialog extends CursorAccessors {

    public frm_visitor_checkout activity;
    public VisitContext model;

    @Override
    public final Dialog createDialog(FieldResponse responseRecord) {
        final frm_visitor_checkout activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(model.visit.name);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View signatureView = inflater.inflate(R.layout.control_signature, null);
        final ViewGroup signatureRoot = (ViewGroup) signatureView.findViewById(R.id.signatureview);
        // The container is emptied so that the new sketch view is its only child.
        signatureRoot.removeAllViews();
        VehicleSketchView signature = new VehicleSketchView(activity);

        // The background is a small white ARGB bitmap made for each dialog rather than loaded from
        // a file.
        Bitmap background = Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(background);
        bgCanvas.drawColor(Color.WHITE);
        // A stored picture is shown only when the record, its CachedBitmap and the Bitmap it
        // returns are all non-null; otherwise the sketch starts blank.
        if (responseRecord != null) {
            CachedBitmap cache = responseRecord.picture;
            if (cache != null) {
                final Bitmap image = cache.getBitmap();
                if (image != null) {
                    signature.setBitmap(image);
                }
            }
        }
        signature.setBackgroundBitmap(background);
        // Strokes are set to width 2 and black before the view becomes editable and is attached.
        signature.setStrokeWidth(2f);
        signature.setSketchColor(Color.BLACK);
        signature.setEditable(true);
        signatureRoot.addView(signature);
        builder.setView(signatureView);
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(this, 20, signature));
        builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_upper_unset), new ActionClickListener(11, this));
        return builder.create();
    }
}
