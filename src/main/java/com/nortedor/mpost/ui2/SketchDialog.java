/*
 * Builds a cancelable alert dialog with a freehand sketch view for one picture custom field of a
 * visitor check-in. The existing picture, if any, is loaded into the view over a small white
 * background bitmap. OK stores the drawing as a PNG CachedBitmap in a new FieldResponse on the
 * host, or removes the value when the drawing is transparent. The negative button removes the
 * value. Set host and visit before calling createDialog.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.VisitContext;
import app.model2.FieldResponse;
import app.model2.CachedBitmap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ids.StringIds;
import com.nortedor.widget.VehicleSketchView;
import app.util.BitmapUtils;

import com.nortedor.mpost.R;

public final class SketchDialog
	extends DialogFactory
{
	public frm_visitor_checkin host;
	public VisitContext visit;

	@Override
	public final Dialog createDialog(FieldResponse response) {
		frm_visitor_checkin activity = host;
		
		final AlertDialog.Builder build = new AlertDialog.Builder(activity);
		build.setCancelable(true);
		build.setTitle(visit.visit.name);
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View view = inflater.inflate(R.layout.app_field_sketch, null);
		ViewGroup sketchContainer = (ViewGroup) view.findViewById(R.id.app_field_sketch_container);
		// The container is emptied first so that only the sketch view created here is shown.
		sketchContainer.removeAllViews();
		
		final VehicleSketchView signatureView = new VehicleSketchView(activity);
		// The background is a small bitmap filled with white before it is handed to the view.
		Bitmap backgroundBitmap = Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888);
		
		Canvas bitmapPainter = new Canvas(backgroundBitmap);
		bitmapPainter.drawColor(Color.WHITE);
		
		if(response != null && response.picture != null) {
			Bitmap currentPicture = response.picture.getBitmap();
			if(currentPicture != null)
				signatureView.setBitmap(currentPicture);
		}
		
		signatureView.setBackgroundBitmap(backgroundBitmap);
		signatureView.setStrokeWidth(2.0F);
		signatureView.setSketchColor(Color.BLACK);
		signatureView.setEditable(true);
		sketchContainer.addView(signatureView);
		
		build.setView(view);
		//@off
		build.setPositiveButton(
			TranslationManager.getTranslation(StringIds.mpost_ok), 
			new DialogInterface.OnClickListener() {
						
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					Bitmap selectedBitmap = signatureView.getBitmap();
					// A bitmap that BitmapUtils reports as transparent clears the field rather
					// than saving an empty image.
					if(BitmapUtils.isTransparent(selectedBitmap))
						frm_visitor_checkin.removeCustomValue(host, visit);
					else {
						CachedBitmap cachedBitmap = new CachedBitmap(Bitmap.CompressFormat.PNG, 0);
						cachedBitmap.setBitmap(selectedBitmap);
						
						FieldResponse newResponse = new FieldResponse(visit.visit.id, cachedBitmap);
						host.putCustomValue(newResponse);
					}
					
					dialog.dismiss();
				}
			});
		
		build.setNegativeButton(
			TranslationManager.getTranslation(StringIds.mpost_upper_unset), 
			new DialogInterface.OnClickListener() {
						
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					frm_visitor_checkin.removeCustomValue(host, visit);
					dialog.dismiss();
				}
			});
		//@on
		return build.create();
	}
}
