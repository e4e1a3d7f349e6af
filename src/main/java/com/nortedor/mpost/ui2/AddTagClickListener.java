/*
 * Click handler for a menu entry of frm_audit_select: it takes the activity from the adapter that
 * owns it, closes the navigation drawer if it is open, and then starts the frm_add_tag activity.
 */
package com.nortedor.mpost.ui2;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

public final class AddTagClickListener
	implements View.OnClickListener 
{
	public final frm_audit_select.MenuAdapter owner;
	
	public AddTagClickListener(frm_audit_select.MenuAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		frm_audit_select activity = owner.activity;
		
		DrawerLayout darwerLayout = activity.drawerLayout; 
		ListView drawerList = activity.drawerList;
		if(darwerLayout.isDrawerOpen(drawerList)) {
			darwerLayout.closeDrawer(activity.drawerList);
		}
		
        Intent readTagActivity = new Intent(activity, frm_add_tag.class);
        activity.startActivity(readTagActivity);
	}
}
