package app.events;

import app.sync.TranslationManager;
import app.ids.StringIds;
import app.dialog.DialogClickListener;
import app.markup.Marker;

import android.view.View;

import com.nortedor.mpost.ui2.campaign.frm_campaign_map;

import java.util.List;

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

                List<Marker> markerList = map.viewModel.bitmapData.d().markers;
                // -1, -1 stands for "no position" and stays when there are no markers.
                float[] floatArray = new float[]{-1, -1};

                if ( !markerList.isEmpty() )
                {
                    // Only the first marker's position is offered for confirmation.
                    Marker marker = markerList.get(0);

                    floatArray[0] = marker.posX;
                    floatArray[1] = marker.posY;
                }

                androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(map);
                int stringId = StringIds.mpost_campaign_map_confirm_location;

                builder.a.e = TranslationManager.translate(stringId);

                int stringId2 = StringIds.mpost_campaign_map_element_confirm_placement;

                builder.a.g = TranslationManager.translate(stringId2);

                int stringId3 = StringIds.mpost_yes;

                String string = TranslationManager.translate(stringId3);
                // Action 22 receives floatArray, so the confirmation carries either the first
                // marker's position or -1, -1.
                DialogClickListener listener = new DialogClickListener(map, 22, floatArray);
                builder.a.h = string;
                builder.a.i = listener;

                int stringId4 = StringIds.mpost_no;

                builder.a.j = TranslationManager.translate(stringId4);
                builder.a.k = null;

                builder.b();

                break;

            default:

                // Any action other than 0 or 1 goes to back or discard handling.
                map.handleBackOrDiscard();
        }
    }
}
