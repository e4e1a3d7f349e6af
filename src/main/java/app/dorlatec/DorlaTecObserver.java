/*
 * Applies live-data changes to the owning frm_tour_map screen: toast messages, the content view's
 * visibility, the strip list, the overlay tags, the chosen map's picture and the info sheet for a
 * chosen tag. One class serves every stream, and the action code picks both the branch and the
 * cast applied to value. Showing a map reads the view model's per-map tag lists and writes its
 * selected id and scale factors, which then size and scale the overlay. Showing a tag compares its
 * key with the view model's nextTagId to mark the tag that should be scanned next.
 */
package app.dorlatec;

import app.ids.StringIds;
import app.model4.Map2;
import app.sync.FileCache;
import app.telrilix.FloorItem;
import app.sync.TranslationManager;
import ui.expandable.ExpandableText;
import app.ui.list.ListRow;
import app.ui.list.ListRowAdapter;
import app.util.BitmapUtils;
import app.util.StringUtils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;
import com.nortedor.widget.ZoomableImageViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.nortedor.widget.mapview.OverlayLayout;

/**
 * One observer class for several live-data streams. action selects the stream, and value must have
 * that stream's type or the cast fails.
 */
public final class DorlaTecObserver implements Observer, ZoomableImageViewer.ImageTouchListener {
    public final int action;
    public final frm_tour_map owner;

    public DorlaTecObserver(frm_tour_map activity, int action) {
        this.owner = activity;
        this.action = action;
    }

    @Override
    public void onChanged(Object value) {
        ListRow tag;
        ListRow tagInfo;
        frm_tour_map dorlaTec = owner;
        // Action 2 has no case of its own, so it falls to the default and its value is treated as
        // status text.
        switch (action) {
            case 0:
                final String message = (String) value;
                Toast.makeText(owner, message, Toast.LENGTH_LONG).show();
                return;
            case 1:
                Boolean isLoading = (Boolean) value;
                // A true value shows the content view and false hides it; value must not be null
                // here, because unboxing it would throw.
                dorlaTec.contentView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                return;
            case 3:
                List<FloorItem> tags = (List<FloorItem>) value;
                // A null or empty list empties the adapter, shows the loading view and hides both
                // sheets. The start-tour button needs at least two strips: 2 items show it, 1
                // hides it.
                if (tags != null && !tags.isEmpty()) {
                    dorlaTec.listAdapter.setItems(tags);
                    dorlaTec.startTourFab.setVisibility(tags.size() > 1 ? View.VISIBLE : View.GONE);
                    dorlaTec.loadingView.setVisibility(View.GONE);
                } else {
                    dorlaTec.listAdapter.setItems(new ArrayList<FloorItem>(0));
                    dorlaTec.startTourFab.setVisibility(View.GONE);
                    dorlaTec.loadingView.setVisibility(View.VISIBLE);
                    dorlaTec.hideInfoSheet();
                    dorlaTec.hideListSheet();
                }
                return;
            case 4:
                List<ListRow> tagsByStrip = (List<ListRow>) value;
                // Case 5 sets this flag on every map pick, so the first tag list after a pick
                // resets the overlay items and clears the flag. Later lists for the same map skip
                // the reset.
                if (dorlaTec.isTourRunning) {
                    dorlaTec.overlayLayout.resetItems(tagsByStrip);
                    dorlaTec.isTourRunning = false;
                }

                ListRowAdapter items = dorlaTec.overlayLayout;
                // The next tag's id comes from the view model, and highlighting is switched off
                // before the rows are applied.
                items.currentKey = dorlaTec.viewModel.nextTagId;
                items.highlighted = false;

                items.applyItems(tagsByStrip);
                return;
            case 5:
                Map2 map = (Map2) value;
                dorlaTec.isTourRunning = true;
                // A null map, or the map already recorded as selectedStripId, skips reloading the
                // picture. Both sheets are still hidden after this block.
                if (map != null && !map.id.equals(dorlaTec.viewModel.selectedStripId)) {
                    dorlaTec.statusText.setText(map.name);

                    DorlaTecViewModel viewModel = dorlaTec.viewModel;
                    File cached = FileCache.getCachedSiteFile(dorlaTec, map.imageUrl);
                    // The cached file is decoded with 1024 and 1024 passed as the size limits.
                    Bitmap image = BitmapUtils.decodeFile(cached, 1024, 1024);
                    viewModel.scaleY = 1f;
                    viewModel.scaleX = 1f;
                    // Both scales start at 1 and change only when the decoded picture is smaller
                    // than the map's own size on either axis. For example, a 512x512 bitmap for a
                    // 2048x1024 map gives scaleX 0.25 and scaleY 0.5.
                    if (image != null
                            && (image.getHeight() < map.height
                            || image.getWidth()< map.width)) {
                        viewModel.scaleY = ((float) image.getHeight()) / map.height;
                        viewModel.scaleX = ((float) image.getWidth()) / map.width;
                    }
                    if (image != null)
                        dorlaTec.mapView.setImageBitmap(image);
                    else
                        dorlaTec.mapView.setImageDrawable(null);
                    dorlaTec.mapView.refreshDrawableState();

                    // size the overlay to the decoded map image
                    OverlayLayout overlay = dorlaTec.overlayLayout;
                    // With no decoded picture the overlay is sized to 0 by 0.
                    float imageHeight = image != null ? image.getHeight() : 0;
                    float imageWidth = image != null ? image.getWidth() : 0;
                    overlay.height = imageHeight;
                    overlay.width = imageWidth;
                    View overlayView = overlay.layout;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
                    layoutParams.height = (int) overlay.height;
                    layoutParams.width = (int) overlay.width;
                    overlayView.setLayoutParams(layoutParams);

                    // The id is stored only after the picture is set, which is what the skip test
                    // above compares against.
                    dorlaTec.viewModel.selectedStripId = map.id;

                    // This map's tag rows are pushed synchronously through tagsLiveData. A map
                    // with no entry pushes nothing, so the previous value stays.
                    List<ListRow> tags2 = dorlaTec.viewModel.tagsByStrip.get(map.id);
                    if (tags2 != null)
                        dorlaTec.viewModel.tagsLiveData.setValue(tags2);

                    DorlaTecViewModel tmpModel = dorlaTec.viewModel;
                    // The overlay extent takes the scale factors computed above, after the tags
                    // have been pushed.
                    overlay.extentX = tmpModel.scaleX;
                    overlay.extentY = tmpModel.scaleY;
                }

                dorlaTec.hideListSheet();
                dorlaTec.hideInfoSheet();
                return;
            case 6:
                tagInfo = (ListRow) value;
                // A null tag hides the info sheet instead of filling it.
                if (tagInfo != null) {
                    tag = tagInfo;
                    ListRowAdapter res = dorlaTec.overlayLayout;
                    String key = tag.key;
                    // The overlay is told which key is selected.
                    res.updateSelection(key);

                    BottomSheetBehavior behavior = dorlaTec.infoSheetBehavior;
                    if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    ExpandableText expTv = dorlaTec.infoPanel;
                    final String nextId = dorlaTec.viewModel.nextTagId;
                    TagClickListener aclick = new TagClickListener(owner, tag, 0),
                            aclick1 = new TagClickListener(owner, tag, 1);

                    // The panel collapses only when a different tag is shown, so picking the same
                    // tag again keeps it as it was.
                    if (!expTv.text.equals(key)){
                        expTv.collapse();
                        expTv.text = key;
                    }

                    View titleIcon = expTv.thirdRow, footerIcon = expTv.fourthRow;
                    TextView t = expTv.titleView;
                    Date date = tag.date;
                    int iconRes;
                    // The status line has three states. A tag with a date shows its scan day and
                    // time plus the footer row. A tag whose key equals nextTagId shows as next,
                    // and any other tag shows as unscanned. A null key is compared as an empty
                    // string.
                    if (date != null) {
                        String day = expTv.dateFormat.format(date);
                        String time = expTv.timeFormat.format(date);

                        t.setText(TranslationManager.getFormattedTranslation(StringIds.mpost_dorlatec_scanned_tag_date, new Object[]{day, time}));
                        t.setTextColor(expTv.padding);
                        footerIcon.setVisibility(View.VISIBLE);

                        iconRes = 2131165885;
                    } else if ((key == null ? "" : key).equals(nextId)) {
                        t.setText(TranslationManager.getTranslation(StringIds.mpost_dorlatec_next_tag));
                        t.setTextColor(expTv.minSize);
                        footerIcon.setVisibility(View.GONE);

                        iconRes = 2131165886;
                    } else {
                        t.setText(TranslationManager.getTranslation(StringIds.mpost_dorlatec_unscanned_tag));
                        t.setTextColor(expTv.maxSize);
                        footerIcon.setVisibility(View.GONE);
                        iconRes = 2131165887;
                    }

                    titleIcon.setBackgroundResource(iconRes);

                    View line1 = expTv.firstRow, line2 = expTv.secondRow;
                    // The order row is shown only when extraFive is non-empty; clicking it runs
                    // TagClickListener action 0.
                    boolean order = tag.extraFive != null && !tag.extraFive.isEmpty();
                    if (order) {
                        line1.setOnClickListener(aclick);
                        line1.setVisibility(View.VISIBLE);
                    }else {
                        line1.setVisibility(View.GONE);
                    }

                    // The event link appears only for scanned tags that have an event and are not
                    // flagged.
                    if (!StringUtils.isNullOrEmpty(tag.extraFour) && tag.date != null
                            && !tag.flagged) {
                        line2.setOnClickListener(aclick1);
                        line2.setVisibility(View.VISIBLE);
                    }else {
                        line2.setVisibility(View.GONE);
                    }

                    // sixthRow is shown when either link row is visible, and fifthRow only when
                    // both are. For example, order shown and event hidden gives sixthRow visible
                    // and fifthRow gone.
                    int line5Vis = line1.getVisibility() == View.VISIBLE
                            || line2.getVisibility() == View.VISIBLE
                            ? View.VISIBLE : View.GONE;
                    expTv.sixthRow.setVisibility(line5Vis);

                    int line4Vis = line1.getVisibility() == View.VISIBLE
                            && line2.getVisibility() == View.VISIBLE
                            ? View.VISIBLE : View.GONE;
                    expTv.fifthRow.setVisibility(line4Vis);

                    expTv.summaryLine.setText(tag.extraOne);
                    String subtitle = tag.extraTwo;
                    // extraTwo must not be null here; an empty value hides the body text.
                    if (!subtitle.isEmpty()) {
                        expTv.bodyText.setText(subtitle);
                        expTv.bodyText.setVisibility(View.VISIBLE);
                    } else
                        expTv.bodyText.setVisibility(View.GONE);

                    line1.setOnClickListener(aclick);
                    line2.setOnClickListener(aclick1);
                } else {
                    dorlaTec.hideInfoSheet();
                }

                return;
            // Any other action treats value as status text.
            default:
                String message2 = (String) value;
                dorlaTec.setStatusText(message2);
        }

    }
}
