/*
 * Lets the user pick a material, either from a list of all GuardroomMaterial rows sorted by name
 * or by scanning a tag that resolves to a material strip. Both routes end in returnMaterial, which
 * acts on the ForSelect extra: it either hands the id and name back to the caller as a result or
 * opens frm_material_menu for that material. The screen finishes after any pick.
 */
package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;
import app.model4.GuardroomMaterial;
import app.model4.StripRecord;
import app.bus.MPostHelper;
import app.view.ViewInflater;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.util.ServiceLocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.util.ArrayList;

public class frm_material_select extends StatusBarActivity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Read from the ForSelect extra at the end of onCreate; true means the screen was opened to
     * return a choice rather than to open the material menu.
     */
    public boolean forSelect;
    public MaterialAdapter adapter;

    /**
     * In select mode, the id and name go back in the RESULT_OK intent. Otherwise they are passed
     * to frm_material_menu with ShouldReturnToSelect set, so leaving that menu reopens this list.
     * Either way, this screen finishes.
     */
    public final void returnMaterial(String materialId, String materialName) {
        Intent intent;
        if (forSelect) {
            intent = new Intent();
            intent.putExtra("MaterialID", materialId);
            intent.putExtra("MaterialName", materialName);
            setResult(RESULT_OK, intent);
        } else {
            intent = new Intent(frm_material_select.this, frm_material_menu.class);
            intent.putExtra("MaterialID", materialId);
            intent.putExtra("MaterialName", materialName);
            intent.putExtra("ShouldReturnToSelect", true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Launches the scanner for both QR and 1D codes under request code 1, which onActivityResult
     * matches.
     */
    public final void startScan() {
        Intent barcodeIntent = new Intent(frm_material_select.this, frm_barcode.class);
        barcodeIntent.putExtra("ScanQrCodeTfID", true);
        barcodeIntent.putExtra("Scan1DBarcodes", true);
        startActivityForResult(barcodeIntent, 1);
    }

    @Override
    public final void onTagDiscovered(String deviceCode, String codeType) {
        String objectId;
        // A missing strip or strip type becomes an empty string, so the equals check below cannot
        // throw. Only strips typed "Material" are taken, and any other code is ignored without a
        // sound. The strip's objectId is used as the material id and extraOne as its name.
        StripRecord strip = MPostHelper.findUserTag(deviceCode);
        String stripType = strip != null ? strip.stripType : null;
        if (stripType == null) {
            stripType = "";
        }
        if (stripType.equals("Material")) {
            SoundPlayer.playAlert(this);
            objectId = null;
            String extraOne = null;
            if (strip != null) {
                objectId = strip.objectId;
                extraOne = strip.extraOne;
            }
            returnMaterial(objectId, extraOne);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_material_select);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_materials);
        ListView listView = (ListView) findViewById(R.id.LstMaterials);
        View emptyView = findViewById(R.id.TxtNoItems);
        View scanButton = findViewById(R.id.BtnScan);
        MaterialAdapter materialAdapter = new MaterialAdapter();
        // The list is filled once at creation from the database and is not reloaded afterwards.
        ArrayList list = new ArrayList<>();
        materialAdapter.items = list;
        list.clear();
        list.addAll(DatabaseManager.queryAllWith(this, GuardroomMaterial.class, null, null, "Name ASC"));
        materialAdapter.notifyDataSetChanged();
        adapter = materialAdapter;
        listView.setAdapter(materialAdapter);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startScan();
            }
        });
        scanButton.setVisibility(ServiceLocator.persistentConfig.hasKey(frm_material_select.this, "QRCODE_ENABLED") ? View.VISIBLE : View.GONE);

        // With no materials, the list is hidden and the no-items text is shown in its place.
        boolean hasItems = adapter.getCount() > 0;
        listView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View triggeredView, int position, long lID) {
                GuardroomMaterial m = (GuardroomMaterial) adapter.getItem(position);
                returnMaterial(m.id, m.name);
            }
        });
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(frm_material_select.this, "IDLE_CLOSE_DELAY"));
        forSelect = savedExtras.getBoolean("ForSelect");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Both scanned codes are passed on in turn, QR first, and each goes through the
            // material check in onTagDiscovered.
            if (resultCode == RESULT_OK && data != null) {
                onTagDiscovered(data.getStringExtra("GenuineTFCodeID"), "QRCODE");
                onTagDiscovered(data.getStringExtra("ScannedBarcode1D"), "BARCODE_1D");
            }
        }
    }

    @Override
    public final void onPopupClick(View closedView) {
        finish();
    }

    @Override
    public final void onBarcodeScanned() {
        startScan();
    }

    /**
     * Adapter over a raw list of GuardroomMaterial rows. The item id is just the position, and a
     * given convertView is reused, so only new rows are inflated.
     */
    public static final class MaterialAdapter extends BaseAdapter {
        public ArrayList items;

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            GuardroomMaterial item = (GuardroomMaterial) getItem(position);
            View rowView = convertView;
            if (rowView == null) {
                rowView = ViewInflater.inflate(parent, R.layout.frg_icon_one_line_item, parent, false);
            }
            ((TextView) rowView.findViewById(R.id.TxtName)).setText(item.name);
            return rowView;
        }
    }
}
