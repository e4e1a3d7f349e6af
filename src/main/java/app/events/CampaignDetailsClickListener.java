/*
 * Routes taps on the campaign details screen by an action code fixed at construction. Code 0
 * starts a barcode scan, code 1 switches to the tab whose view was tapped, and any other code
 * toggles the footer panel.
 */
package app.events;

import androidx.core.content.ContextCompat;
import app.util.DeviceUtils;

import android.view.View;

import com.nortedor.mpost.ui2.campaign.frm_campaign_details;

public final class CampaignDetailsClickListener implements View.OnClickListener
{
    public final int action;
    public final frm_campaign_details details;

    public CampaignDetailsClickListener(frm_campaign_details screen, int action)
    {
        this.action = action;
        details = screen;
    }

    @Override
    public final void onClick(View view)
    {
        frm_campaign_details details = this.details;

        switch ( action )
        {
            case 0:

                details.startBarcodeScan();

                break;

            case 1:

                details.getClass();
                details.switchTab( view.getId() );

                break;

            default:

                // The footer flips between visible and gone, and the status icon swaps to the
                // matching drawable each time. In both cases search focus is then dropped and the
                // keyboard hidden.
                if ( details.footerView.getVisibility() == View.VISIBLE )
                {
                    details.footerView.setVisibility(View.GONE);
                    details.statusIcon.setImageDrawable(ContextCompat.getDrawable(details, 2131165313));
                }
                else
                {
                    details.footerView.setVisibility(View.VISIBLE);
                    details.statusIcon.setImageDrawable(ContextCompat.getDrawable(details, 2131165315));
                }

                details.searchInput.clearFocus();
                DeviceUtils.hideKeyboard(details, details.searchInput);
        }
    }
}
