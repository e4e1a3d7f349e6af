/*
 * Click handler for two drawer menu entries, chosen by the mode given at construction. It reaches
 * the hosting activity through the adapter's activity field.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_fieldcheck_select;
import com.nortedor.mpost.ui2.frm_menu;

public final class MenuClickListener2 implements View.OnClickListener {
    // 0 opens the messages; any other value opens the field check selection
    public final int mode;
    public final com.nortedor.mpost.ui2.frm_menu.DrawerMenuAdapter menu;

    public MenuClickListener2(com.nortedor.mpost.ui2.frm_menu.DrawerMenuAdapter menu, int mode) {
        this.mode = mode;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default:
                com.nortedor.mpost.ui2.frm_menu.DrawerMenuAdapter adapter = this.menu;
                // The drawer is closed first, then the field check selection opens with
                // CanAutoSelect set to false. The dashboard's listener passes true for the same
                // screen.
                adapter.activity.closeDrawer();
                Intent intent = new Intent(adapter.activity, frm_fieldcheck_select.class);
                intent.putExtra("CanAutoSelect", false);
                adapter.activity.startActivity(intent);
                return;
            case 0:
                // Opens messages with false and leaves the drawer as it is.
                this.menu.activity.openMessages(false);
                return;
        }
    }
}
