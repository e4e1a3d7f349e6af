/*
 * Turns taps on the campaign list screen into actions. The action code given when the listener is
 * built picks one fixed branch for that listener. Every branch works only through the held
 * frm_campaign screen: it launches another activity, switches tabs, or closes the screen with a
 * result. Exiting and handing back a menu action are both refused with a translated toast while
 * TourManager loads a current tour.
 */
package app.events;

import app.sync.TourManager;
import app.sync.TranslationManager;
import app.ids.StringIds;
import app.util.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.campaign.frm_element_edit;
import com.nortedor.mpost.ui2.frm_preferences;
import com.nortedor.mpost.ui2.identifytag.frm_tag_identify;

public final class CampaignClickListener implements View.OnClickListener
{
    /**
     * The action code is fixed at construction. Any value outside 0 to 5 falls to the exit branch
     * in default.
     */
    public final int action;
    public final frm_campaign campaign;

    public CampaignClickListener(frm_campaign screen, int action)
    {
        this.action = action;
        campaign = screen;
    }

    @Override
    public final void onClick(View view)
    {
        frm_campaign campaign = this.campaign;

        switch (action)
        {
            default:

                // A non-null loaded tour blocks leaving the screen. Only when no tour is loaded is
                // the drawer closed before the exit is confirmed.
                if ( TourManager.loadCurrentTour() != null)
                {
                    Toast.makeText(campaign, TranslationManager.getTranslation(StringIds.mpost_menu_cannot_dothat_pending_tour), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    campaign.closeDrawer();
                    campaign.confirmExit();
                }
                break;

            case 0:

                campaign.startActivityForResult(new Intent(campaign, frm_element_edit.class), 3);
                break;

            case 1:

                // Both tabs stay disabled until the list observer re-enables them when new data or
                // an error arrives, so a second tap can't start an overlapping load.
                campaign.campaignsTab.setEnabled(false);
                campaign.elementsTab.setEnabled(false);

                campaign.searchField.clearFocus();
                DeviceUtils.hideKeyboard(campaign, campaign.searchField);

                // The tapped view's id tells the screen which tab to select.
                campaign.selectTab( view.getId() );
                break;

            case 2:

                Intent intent = new Intent(campaign, frm_barcode.class);

                // The three extras turn on the scan types the barcode screen accepts. Its result
                // returns under request code 1.
                intent.putExtra("ScanQrCodeTfID", true);
                intent.putExtra("ScanQrCodeSha1B32", true);
                intent.putExtra("Scan1DBarcodes", true);

                campaign.startActivityForResult(intent, 1);
                break;

            case 3:

                campaign.closeDrawer();

                campaign.startActivity(new Intent(campaign, frm_tag_identify.class));
                break;

            case 4:

                campaign.closeDrawer();

                campaign.startActivity(new Intent(campaign, frm_preferences.class));
                break;

            case 5:

                if ( TourManager.loadCurrentTour() != null )
                {
                    Toast.makeText(campaign, TranslationManager.getTranslation(StringIds.mpost_menu_cannot_dothat_pending_tour), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    campaign.closeDrawer();

                    // The screen opens nothing itself here. It finishes with RESULT_OK and passes
                    // menu action 2 back to the activity that started it, in the
                    // "DelegateMenuAction" extra.
                    intent = new Intent();
                    intent.putExtra("DelegateMenuAction", 2);

                    campaign.setResult(Activity.RESULT_OK, intent);
                    campaign.finish();
                }
                break;
        }
    }
}
