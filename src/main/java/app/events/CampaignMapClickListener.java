/*
 * Handles taps on the campaign map screen by an action code fixed at construction. Code 0 starts a
 * barcode scan, code 1 asks the user to confirm an element's placement, and anything else hands
 * off to handleBackOrDiscard. The confirm dialog passes a position taken from the first marker to
 * the listener on its Yes button.
 */
package app.events;

import app.sync.TranslationManager;
import app.ids.StringIds;
import app.dialog.DialogClickListener;
import app.markup.Marker;

import android.view.View;

import com.nortedor.mpost.ui2.campaign.frm_campaign_map;

import java.util.List;
import androidx.appcompat.app.AlertDialog;

public final class CampaignMapClickListener implements View.OnClickListener
{
    public final int action;
    public final frm_campaign_map map;

    public CampaignMapClickListener(frm_campaign_map map, int action)
    {
        this.action = action;
        this.map = map;
    }

    @Override
    public final void onClick(View view)
    {
        frm_campaign_map map = this.map;

        switch ( action )
        {
            case 0:

                map.startBarcodeScan();

                break;

            case 1:

                List<Marker> markerList = map.viewModel.bitmapData.getValue().markers;
                // {-1, -1} means no position and is sent as it is when there are no markers.
                // Otherwise it is replaced by the first marker's posX and posY, so a marker at
                // (120, 40) sends {120, 40}.
                float[] floatArray = new float[]{-1, -1};

                if ( !markerList.isEmpty() )
                {
                    Marker marker = markerList.get(0);

                    floatArray[0] = marker.posX;
                    floatArray[1] = marker.posY;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(map);
                int stringId = StringIds.mpost_campaign_map_confirm_location;

                builder.setTitle(TranslationManager.getTranslation(stringId));

                int stringId2 = StringIds.mpost_campaign_map_element_confirm_placement;

                builder.setMessage(TranslationManager.getTranslation(stringId2));

                int stringId3 = StringIds.mpost_yes;

                String string = TranslationManager.getTranslation(stringId3);
                // Yes runs DialogClickListener with code 22 and the position array. No has a null
                // listener, so it only closes the dialog.
                DialogClickListener listener = new DialogClickListener(map, 22, floatArray);
                builder.setPositiveButton(string, listener);

                int stringId4 = StringIds.mpost_no;

                builder.setNegativeButton(TranslationManager.getTranslation(stringId4), null);

                builder.show();

                break;

            default:

                map.handleBackOrDiscard();
        }
    }
}
