/*
 * Builds the visitor checkout signature dialog: an editable drawing view in the signature layout,
 * preloaded with any stored picture and drawn over the visit's cached site image. activity and
 * model must be set before createDialog. OK hands the drawing view to DialogClickListener; the
 * unset button goes to ActionClickListener. Unlike the sketch dialog, stroke width and color are
 * left at the view's defaults.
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
import app.sync.FileCache;
import app.sync.TranslationManager;
import app.util.StringUtils;
import com.nortedor.widget.VehicleSketchView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_visitor_checkout;

import java.io.File;

public final class VisitorCheckoutSignatureDialog extends CursorAccessors {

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
        // The container is emptied so that the new drawing view is its only child.
        signatureRoot.removeAllViews();
        VehicleSketchView signature = new VehicleSketchView(activity);
        // A stored picture is shown only when the record, its CachedBitmap and the Bitmap it
        // returns are all non-null.
        if (responseRecord != null) {
            CachedBitmap cache = responseRecord.picture;
            if (cache != null) {
                Bitmap bitmap = cache.getBitmap();
                if (bitmap != null) {
                    signature.setBitmap(bitmap);
                }
            }
        }
        // Site image as background, plain white if there is none
        String path = StringUtils.sanitizeName(model.visit.imageCanvasUrl);
        // The sanitized name from the visit's image URL is what gets looked up in this cache
        // directory.
        File directory = FileCache.getOrCreateDirectory(activity, "mPost/SiteData");
        Bitmap background = FileCache.loadCachedBitmap(path, directory);
        if (background == null) {
            // The fallback means setBackgroundBitmap is never handed null.
            background = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(background);
            bgCanvas.drawColor(Color.WHITE);
        }
        signature.setBackgroundBitmap(background);
        signature.setEditable(true);
        signatureRoot.addView(signature);
        builder.setView(signatureView);
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(this, 18, signature));
        builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_upper_unset), new ActionClickListener(9, this));
        return builder.create();
    }
}
