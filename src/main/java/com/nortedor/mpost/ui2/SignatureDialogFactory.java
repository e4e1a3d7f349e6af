/*
 * Builds a dialog with an editable drawing view for signing over a site background image.
 * Depending on the button pressed, it saves, keeps or clears the field's bitmap. createDialog
 * seeds the drawing with any existing picture, loads the background from the file cache keyed by
 * the visit's canvas URL, and wires OK and Unset handlers that write back through the activity.
 * The activity and item fields must be set first.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.VisitContext;
import app.model2.FieldResponse;
import app.model2.CachedBitmap;

import app.ids.StringIds;

import app.sync.FileCache;

import app.util.StringUtils;

import com.nortedor.widget.VehicleSketchView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;

public final class SignatureDialogFactory extends DialogFactory {

    public frm_visitor_checkin activity;
    public VisitContext item;

    @Override
    public Dialog createDialog(FieldResponse value) {
        // create dialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(item.visit.name);
        // get custom view
        LayoutInflater inflater = LayoutInflater.from(activity);
        // use built custom view
        final View dialogView = inflater.inflate(R.layout.signature_panel, null);

        //create and set signature view
        final ViewGroup viewGroup = (ViewGroup) dialogView.findViewById(R.id.signature_image_container);
        // The container is emptied so it holds only the drawing view added below.
        viewGroup.removeAllViews();
        final VehicleSketchView signature = new VehicleSketchView(activity);
        // A null response, a missing picture or a null bitmap leaves the drawing empty.
        if (value != null && value.picture != null) {
            Bitmap bitmap = value.picture.getBitmap();
            if (bitmap != null) {
                signature.setBitmap(bitmap);
            }
        }

        //set background to the image for that site
        Bitmap imageBack = FileCache.loadCachedBitmap(StringUtils.toCacheKey(
                item.visit.imageCanvasUrl), FileCache.getOrCreateDirectory(activity, "mPost/SiteData"));
        // On a cache miss a 4 by 3 white bitmap is used, so the view always gets a non-null
        // background.
        if (imageBack == null) {
            imageBack = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
            new Canvas(imageBack).drawColor(Color.WHITE);
        }
        signature.setBackgroundBitmap(imageBack);

        // The view is made editable so the user can draw in it.
        signature.setEditable(true);
        viewGroup.addView(signature);

        // add view to dialog
        dialogBuilder.setView(dialogView);
        // show confirm button
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bitmap bitmap = signature.getBitmap();
                // A signature not edited in this dialog is kept on OK; an edited one without a
                // bitmap is removed, just as with Unset.
                if (signature.isUpdated() && bitmap != null) {
                    // The drawn bitmap is wrapped in a new PNG CachedBitmap before being stored as
                    // the response.
                    CachedBitmap cb = new CachedBitmap(Bitmap.CompressFormat.PNG, 0);
                    cb.setBitmap(bitmap);
                    // save value
                    activity.putCustomValue(new FieldResponse(item.visit.id, cb));
                } else if (signature.isUpdated()) {
                    frm_visitor_checkin.removeCustomValue(activity, item);
                }
                // close dialog
                dialog.dismiss();
            }
        };
        dialogBuilder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), positive);
        // show unset button
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unset always clears the stored signature, whether or not anything was drawn in
                // this dialog.
                frm_visitor_checkin.removeCustomValue(activity, item);
                dialog.dismiss();
            }
        };
        // Unset sits in the negative slot and OK in the positive slot.
        dialogBuilder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_upper_unset), negative);
        // create dialog
        return dialogBuilder.create();
    }
}
