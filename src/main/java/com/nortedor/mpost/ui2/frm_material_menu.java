/*
 * Shows the actions for one material chosen earlier, whose name and button flags come in the
 * launch extras. Check-out and check-in can each be hidden by an extra, and the service button is
 * always hidden. Back, the popup click and the idle auto close all go through closeScreen.
 */
package com.nortedor.mpost.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ids.StringIds;
import app.listeners.MaterialActionClickListener;
import app.listeners.StatusBarActivity;
import app.util.ServiceLocator;

import com.nortedor.mpost.R;

public class frm_material_menu extends StatusBarActivity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * When the screen was started with ShouldReturnToSelect, as frm_material_select does outside
     * select mode, the material list is opened again before this screen finishes.
     */
    public final void closeScreen() {
        if (savedExtras.getBoolean("ShouldReturnToSelect")) {
            startActivity(new Intent(frm_material_menu.this, frm_material_select.class));
        }
        finish();
    }

    @Override
    public final void onBackPressed() {
        closeScreen();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_material_menu);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_material_menu_title);
        View borrowerButton = findViewById(R.id.BtnBorrower);
        View checkOutButton = findViewById(R.id.BtnCheckOut);
        View checkInButton = findViewById(R.id.BtnCheckIn);
        View serviceButton = findViewById(R.id.BtnService);

        ((TextView) findViewById(R.id.TxtMaterialName)).setText(savedExtras.getString("MaterialName"));

        checkOutButton.setVisibility(savedExtras.getBoolean("HideCheckOut") ? View.GONE : View.VISIBLE);
        checkInButton.setVisibility(savedExtras.getBoolean("HideCheckIn") ? View.GONE : View.VISIBLE);
        borrowerButton.setOnClickListener(new MaterialActionClickListener(this, 0));
        checkOutButton.setOnClickListener(new MaterialActionClickListener(this, 1));
        checkInButton.setOnClickListener(new MaterialActionClickListener(this, 2));
        serviceButton.setOnClickListener(new MaterialActionClickListener(this, 3));
        serviceButton.setVisibility(View.GONE);
        // The idle timer uses IDLE_CLOSE_DELAY, read as zero when the key is absent; onAutoClose
        // then closes the screen the same way back does.
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(frm_material_menu.this, "IDLE_CLOSE_DELAY"));
    }

    @Override
    public final void onAutoClose() {
        closeScreen();
    }

    @Override
    public final void onPopupClick(View closedView) {
        closeScreen();
    }
}
