/*
 * Turns campaign element data and related events into updates on the element details screen, with
 * the constructor's kind picking one of five reactions when an observed value changes. Kind 0
 * fills the text fields, the occurrence list and the status colours from a CampaignDetail. When
 * the detail carries a non-empty note, kind 0 also starts a background thumbnail load whose bitmap
 * comes back to a new instance of this class with kind 1. Kind 2 opens another campaign's details,
 * kind 3 binds an image preview, and any other kind shows an error toast and closes the screen.
 * All kinds read and write the same screen's views and view model.
 */
package app.events;

import app.sync.TranslationManager;

import app.ids.StringIds;

import app.messages.ClickHandler;

import app.util.StringUtils;

import app.campaign.ThumbnailTask;

import app.campaign2.BitmapCallback;

import app.campaign2.CampaignDetailViewModel;

import app.items.ImagePreview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import androidx.core.content.ContextCompat;

import app.util.Pair;

import com.nortedor.mpost.ui2.campaign.frm_campaign_details;
import com.nortedor.mpost.ui2.campaign.frm_element_details;

import executor.MainThreadExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.missions.ClickDispatcher;
import android.text.TextUtils;

public final class ElementDetailsBinder implements Observer {

    // selects which callback this instance handles
    public final int       kind;
    /**
     * Activity whose views and view model every kind reads and updates.
     */
    public final frm_element_details screen;

    public ElementDetailsBinder(frm_element_details screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override // Observer
    public final void onChanged(Object obj) {
        // Index of the matched status name for the second switch. It stays -1 when the name is
        // none of the three known values, so no status styling is applied.
        int i = -1;
        frm_element_details frm_element_details = this.screen;
        switch (this.kind) {
            case 0:
                CampaignDetailViewModel.CampaignDetail campaignDetail = (CampaignDetailViewModel.CampaignDetail) obj;
                frm_element_details.getClass();
                // Colours are resolved once from resource ids so each status branch below can
                // reuse them. The count colour later overrides the status background.
                final int inspectedColor = ContextCompat.getColor(frm_element_details, 2131034199);
                final int uninspectedColor = ContextCompat.getColor(frm_element_details, 2131034198);
                final int countColor = ContextCompat.getColor(frm_element_details, 2131034195);
                final int inactiveColor = ContextCompat.getColor(frm_element_details, 2131034197);
                frm_element_details.elementTypeText.setText(campaignDetail.description);
                frm_element_details.elementCodeText.setText(campaignDetail.code);
                frm_element_details.elementLocationText.setText(campaignDetail.label);
                frm_element_details.elementNoteText.setText(TranslationManager.getTranslation(campaignDetail.enabled ? StringIds.mpost_campaign_element_active : StringIds.mpost_campaign_element_inactive));
                frm_element_details.elementCategoryText.setText(campaignDetail.uniqueId);
                frm_element_details.elementAttributeText.setText(campaignDetail.shortName);
                frm_element_details.elementMapText.setText(campaignDetail.summary);
                // A disabled element hides the inspect button. Nothing in this method shows it
                // again, so once hidden it stays hidden across later updates.
                if (!campaignDetail.enabled) {
                    frm_element_details.inspectButtonLeft.setVisibility(View.GONE);
                }
                Pair typeMap = campaignDetail.typeMap;
                // A missing pair, a missing second value and an empty string all fall back to the
                // translated "none" text in a separate colour, and in that case no click listener
                // is set.
                if (typeMap == null || typeMap.second == null || ((String) typeMap.second).isEmpty()) {
                    frm_element_details.elementOwnerText.setText(TranslationManager.getTranslation(StringIds.mpost_upper_none));
                    frm_element_details.elementOwnerText.setTextColor(ContextCompat.getColor(frm_element_details, 2131034979));
                } else {
                    frm_element_details.elementOwnerText.setText((CharSequence) typeMap.second);
                    frm_element_details.elementOwnerText.setOnClickListener(new ClickHandler(frm_element_details, 3, typeMap));
                }
                Pair attachment = campaignDetail.attachment;
                if (attachment != null) {
                    frm_element_details.elementDateText.setText((CharSequence) attachment.second);
                } else if (!StringUtils.isEmpty(frm_element_details.viewModel.inputName)) {
                    frm_element_details.inspectButtonLeft.setVisibility(View.GONE);
                }
                frm_element_details.elementCountText.setText(campaignDetail.categoryName);
                // Attributes are joined with a comma and a space, so ["a", "b"] shows as "a, b"
                // and an empty list shows an empty string.
                frm_element_details.elementStatusText.setText(TextUtils.join(", ", campaignDetail.attributes));
                ViewGroup listLayout = frm_element_details.elementListLayout;
                // Old rows are cleared first so repeated updates don't stack duplicate entries.
                listLayout.removeAllViews();
                for (Pair occurrence : campaignDetail.occurrences) {
                    TextView textView = new TextView(frm_element_details, null, 2131821742);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textView.setTextColor(ContextCompat.getColor(frm_element_details, 2131034984));
                    // The bottom margin is 12 dp in pixels, truncated by the cast: at density
                    // 2.625 it is 31.5, which becomes 31.
                    layoutParams.setMargins(0, 0, 0, (int) (12.0f * frm_element_details.getResources().getDisplayMetrics().density));
                    textView.setLayoutParams(layoutParams);
                    textView.setText((CharSequence) occurrence.first);
                    // Each row shows the pair's first value and hands its second value to the
                    // click dispatcher.
                    textView.setOnClickListener(new ClickDispatcher(3, occurrence.second));
                    listLayout.addView(textView);
                }
                String status = campaignDetail.name;
                // A null name makes this string switch throw NullPointerException.
                switch (status) {
                    case "inspected":
                        i = 0;
                        break;
                    case "uninspected":
                        i = 1;
                        break;
                    case "inactive":
                        i = 2;
                        break;
                }
                switch (i) {
                    case 0:
                        frm_element_details.mapSection.setBackgroundColor(inspectedColor);
                        frm_element_details.elementNameText.setTextColor(inspectedColor);
                        frm_element_details.elementNameText.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_inspected));
                        // Inspected elements also hide the inspect button when inputName is set.
                        if (!StringUtils.isEmpty(frm_element_details.viewModel.inputName)) {
                            frm_element_details.inspectButtonLeft.setVisibility(View.GONE);
                            break;
                        }
                        break;
                    case 1:
                        frm_element_details.mapSection.setBackgroundColor(uninspectedColor);
                        frm_element_details.elementNameText.setTextColor(uninspectedColor);
                        frm_element_details.elementNameText.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_uninspected));
                        break;
                    case 2:
                        // Inactive elements get a background of colour 0 (fully transparent)
                        // instead of a status colour.
                        frm_element_details.mapSection.setBackgroundColor(0);
                        frm_element_details.elementNameText.setTextColor(inactiveColor);
                        frm_element_details.elementNameText.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_inactive));
                        break;
                }
                // This runs after the status styling, so any positive count overrides the
                // background. For example, an inspected element with count 3 gets the count colour
                // as background, while its name text keeps the inspected colour.
                if (campaignDetail.count > 0) {
                    frm_element_details.mapSection.setBackgroundColor(countColor);
                }
                // The details container is hidden on every kind-0 update.
                frm_element_details.detailsContainer.setVisibility(View.GONE);
                String note = campaignDetail.note;
                // With no note, the image view is hidden and no thumbnail load starts.
                if (StringUtils.isEmpty(note)) {
                    frm_element_details.elementImage.setVisibility(View.GONE);
                    break;
                } else {
                    CampaignDetailViewModel campaignDetailViewModel = frm_element_details.viewModel;
                    // The thumbnail result is routed through BitmapCallback to this observer with
                    // kind 1, which sets the bitmap on elementImage.
                    ElementDetailsBinder bitmapObserver = new ElementDetailsBinder(frm_element_details, 1);
                    campaignDetailViewModel.getClass();
                    // A fresh single-thread executor is created on each update. MainThreadExecutor
                    // receives the executor, the thumbnail task and the callback.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
                    try {
                        mainThreadExecutor.runCallableOnMain(executorService, new ThumbnailTask(note), new BitmapCallback(campaignDetailViewModel, bitmapObserver));
                    } finally {
                        // Shutdown in finally only stops the executor from accepting new work. A
                        // task already submitted still runs to completion, after which the thread
                        // ends.
                        executorService.shutdown();
                    }
                    // The image view becomes visible right away, before the bitmap arrives.
                    frm_element_details.elementImage.setVisibility(View.VISIBLE);
                    break;
                }
            case 1:
                // The bitmap is delivered from the thumbnail load started by kind 0.
                frm_element_details.elementImage.setImageBitmap((Bitmap) obj);
                return;
            case 2:
                String campaignId = (String) obj;
                frm_element_details.getClass();
                Intent intent = new Intent(frm_element_details, frm_campaign_details.class);
                intent.putExtra("key_campaign_id", campaignId);
                // Request code 5 lets this screen tell the campaign details result apart from
                // those of other screens it starts.
                frm_element_details.startActivityForResult(intent, 5);
                return;
            case 3:
                ImagePreview imagePreview = (ImagePreview) obj;
                // A null preview leaves the holder untouched.
                if (imagePreview != null) {
                    frm_element_details.detailsImageHolder.bind(imagePreview);
                    return;
                } else {
                    frm_element_details.getClass();
                    return;
                }
            default:
                String message = (String) obj;
                frm_element_details.getClass();
                // Any kind other than 0 to 3 treats the value as a message: it is shown long, then
                // the screen closes.
                Toast.makeText(frm_element_details, message, Toast.LENGTH_LONG).show();
                frm_element_details.finish();
                return;
        }
    }
}
