/*
 * Shows one event, looked up from the "EventId" extra, with its icon, name, validity banners, date
 * and description, and lets the user attach a material to it. The material id and name can come
 * from the launch extras, the saved instance state, a scanned tag of type "Material", or an
 * activity result with request code 1. Each of these paths stores the pair in materialId and
 * materialName and then calls refreshMaterial to update the panel. The pair is written to the
 * instance state so it survives recreation. Both back and popup close go through onPopupClick,
 * which may reopen the event select or planned events screen before finishing.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.sync.SoundPlayer;
import app.db.DatabaseManager;
import app.model4.Event;
import app.model4.GuardroomMaterial;
import app.model4.StripRecord;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model2.SectionEntry;
import app.model2.ItemKind;
import app.listeners.EventStartClickListener;
import app.listeners.StatusBarActivity;
import app.survey.logic.Validity;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This activity is responsible for starting up
 * the event. Supports binding with materials.
 */
public class frm_event_start extends StatusBarActivity {
    public static final int DEFAULT_FLAG = 0;
    // Views
    public ImageView iconView;
    public TextView nameView;
    public View invalidBanner;
    public View partialBanner;
    public View materialPanel;
    public TextView materialNameView;
    public TextView dateView;
    public TextView descriptionView;
    public View selectButton;
    public View removeButton;
    // State
    public SectionEntry event;
    /**
     * materialId and materialName are always assigned together, and the pair counts as a bound
     * material only when both are non-blank, as checked in refreshMaterial.
     */
    public String materialId;
    public String materialName;

    @Override
    public final void onTagDiscovered(String uid, String tagName) {
        // An unknown uid gives a null record and so an empty type, which means the userTag
        // dereferences below are only reached when a record exists with stripType "Material".
        StripRecord userTag = MPostHelper.findUserTag(uid);
        String tagType = userTag != null ? userTag.stripType : null;
        if (tagType == null)
            tagType = "";
        if (tagType.equals("Material")) {
            // A newly scanned material replaces any material bound before, whether it came from
            // the extras, the saved state or a result.
            SoundPlayer.playAlert(this);
            materialId = userTag.objectId;
            materialName = userTag.extraOne;
            refreshMaterial();
        }
    }

    @Override
    public final void onPopupClick(View view) {
        Intent intent = null;
        // This screen gets the material from the original launch extras, not the material
        // currently bound on this screen.
        if (savedExtras.getBoolean("ReturnToSelect")) {
            intent = new Intent(this, frm_event_select.class);
            intent.putExtra("MaterialID", savedExtras.getString("MaterialID"));
            intent.putExtra("MaterialName", savedExtras.getString("MaterialName"));
            // TripJobID is forwarded only when present, so the -1 default is never actually sent.
            if (savedExtras.containsKey("TripJobID"))
                intent.putExtra("TripJobID", savedExtras.getLong("TripJobID", -1));
        }
        // This flag is checked second, so when both flags are set the planned events screen
        // replaces the select screen intent.
        if (savedExtras.getBoolean("ReturnToScheduled")) {
            intent = new Intent(this, frm_planned_events.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
        // The activity finishes on every path, so with neither flag set the user simply returns to
        // whatever lies beneath.
        finish();
    }

    public final void refreshMaterial() {
        // For example, id "M1" with a blank name hides the panel, although the name view is still
        // given that blank name.
        boolean hasMaterial = !StringUtils.isBlank(materialId) && !StringUtils.isBlank(materialName);
        materialNameView.setText(materialName);
        materialPanel.setVisibility(hasMaterial ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedState) {
        setContentView(R.layout.event_start);
        super.onCreate(savedState);
        // Grab all the views
        setStatusResource(StringIds.mpost_menu_leftdrawer_reports);
        iconView = (ImageView)findViewById(R.id.Icon);
        nameView = (TextView)findViewById(R.id.Name);
        invalidBanner = findViewById(R.id.InvalidLabel);
        partialBanner = findViewById(R.id.PartialLabel);
        materialPanel = findViewById(R.id.MaterialPanelContainer);
        materialNameView = (TextView)findViewById(R.id.MaterialName);
        dateView = (TextView)findViewById(R.id.Date);
        descriptionView = (TextView)findViewById(R.id.Description);
        selectButton = findViewById(R.id.SelectButton);
        removeButton = findViewById(R.id.RemoveButton);
        View okButton = findViewById(R.id.OkButton);
        // Bind actions
        selectButton.setOnClickListener(new EventStartClickListener(this, 0));
        removeButton.setOnClickListener(new EventStartClickListener(this, 1));
        okButton.setOnClickListener(new EventStartClickListener(this, 2));
        // Hide this button if there are no
        // materials in this system
        int materialCount = DatabaseManager.countRecords(this, // ctx
                GuardroomMaterial.class, // entityType
                null, // columnIds
                null); // columnValues
        okButton.setVisibility(materialCount > 0 ? View.VISIBLE : View.GONE);
        // Get key instances
        String savedId = savedExtras.getString("EventId");
        // A missing EventId becomes an empty string before the lookup; a null lookup result then
        // finishes the activity in the else branch.
        if (savedId == null)
            savedId = "";
        event = (SectionEntry) MPostHelper.instantiateWithString(SectionEntry.class, savedId);
        if (event != null) {
            // Setup elements
            iconView.setImageResource(ItemKind.Incident.toString().equals(event.getNote()) ? R.drawable.lbl_icon_incident : R.drawable.lbl_icon_event);
            nameView.setText(event.getCode());
            Validity eventValidity = event.getValidity();
            // Invalid and PartiallyImpossible each show their own banner, and any other validity
            // hides both.
            invalidBanner.setVisibility(eventValidity == Validity.Invalid ? View.VISIBLE : View.GONE);
            partialBanner.setVisibility(eventValidity == Validity.PartiallyImpossible ? View.VISIBLE : View.GONE);
            MPostHelper.setTextOrNone(dateView, event.getTitle());
            // The cast requires the wrapped entity to be an Event.
            descriptionView.setText(((Event) event.entity).description);
            // Restore state
            if (savedState != null) {
                materialId = savedState.getString("SaveMaterialID");
                materialName = savedState.getString("SaveMaterialName");
            }
            else {
                materialId = savedExtras.getString("MaterialID");
                materialName = savedExtras.getString("MaterialName");
            }
            refreshMaterial();
        }
        else {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("SaveMaterialID", materialId);
        outState.putString("SaveMaterialName", materialName);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a null intent keeps the current material unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                materialId = data.getStringExtra("MaterialID");
                materialName = data.getStringExtra("MaterialName");
                refreshMaterial();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back follows the same navigation as the popup close, and onPopupClick already calls
        // finish.
        onPopupClick(null);
        // Don't call base
    }

}
