/*
 * Click handler for a menu entry of frm_audit_select that refuses to act while a current tour is
 * loaded. In that case it shows a short translated toast. Otherwise it closes the navigation
 * drawer if it is open and asks the activity to show its quit dialog.
 */
package com.nortedor.mpost.ui2;

import app.sync.TourManager;
import app.sync.TranslationManager;

import app.ids.StringIds;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

public final class PendingTourClickListener 
	implements View.OnClickListener 
{
	public final frm_audit_select.MenuAdapter owner;
	
	public PendingTourClickListener(frm_audit_select.MenuAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		frm_audit_select activity = owner.activity;
		if(TourManager.loadCurrentTour() != null) {
			String translation = TranslationManager.getTranslation(StringIds.mpost_menu_cannot_dothat_pending_tour);
			Toast.makeText(activity, translation, Toast.LENGTH_SHORT).show();
		}
		else {
			DrawerLayout darwerLayout = activity.drawerLayout; 
			ListView drawerList = activity.drawerList;
			if(darwerLayout.isDrawerOpen(drawerList)) {
				darwerLayout.closeDrawer(activity.drawerList);
			}
			
			activity.showQuitDialog();
		}
	}
}
