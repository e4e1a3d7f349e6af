/*
 * Bundles several unrelated callbacks into one class; each entry point casts target and extra
 * differently, so the constructor arguments must match the path that will be used. run treats them
 * as a finished PendingCall and a ChannelRegistry and rebuilds channel member maps. get treats
 * them as a ContentResolver and a Uri and opens a stream. accept, also reached through onChanged,
 * switches on kind to resize an edited map element, fill a search panel, or show a message and
 * hide a category panel.
 */
package app.audio;

import common.ValueCallback;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.campaign.ui.CategoryPanel;
import app.campaign.ui.SearchPanel;
import app.campaign2.ElementEditViewModel;
import app.ids.StringIds;
import app.model3.Item;
import app.model3.ItemList;
import app.model4.CampaignMap;
import android.app.Activity;
import app.util.BitmapUtils;
import app.util.StringUtils;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.nortedor.mpost.ui2.frm_media_photo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import net.dralafen.core.CompletionListener;
import net.dralafen.core.PendingCall;

public final class ChannelCallback implements CompletionListener, BitmapUtils.StreamSource, ValueCallback, Observer {

    /**
     * Selects the accept branch: 2 and 3 have their own handling, and every other value takes the
     * message branch.
     */
    public final int kind;
    public final Object target;
    public final Object extra;

    public ChannelCallback(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void run() {
        PendingCall pending = (PendingCall) this.target;
        ChannelRegistry self = (ChannelRegistry) this.extra;

        // A failed call changes nothing and sends no broadcast.
        if (pending.success) {
            Collection<ItemList> channelNames = (Collection) pending.result;
            if (channelNames != null) {
                // Locks the same map that ChannelRegistry.addChannels locks, so members are never
                // rebuilt while channels are being added.
                synchronized (self.channels) {
                    for (ItemList group : channelNames) {
                        ChannelRegistry.ChannelState channelState = null;
                        if (group != null)
                            channelState = self.channels.get(group.name);

                        // Groups whose name was not registered earlier by addChannels are skipped
                        // rather than created.
                        if (channelState != null) {
                            // Members are replaced, not merged, so a group with null or empty
                            // entries leaves the channel with no members.
                            channelState.members.clear();
                            if (group.entries != null) {
                                for (Item item : group.entries) {
                                    if (item != null) {
                                        // Keyed by item.rank, so when two items share a rank only
                                        // the later one is kept.
                                        channelState.members.put(item.rank, self.new MemberInfo(item));
                                    }
                                }
                            }
                        }
                    }
                }
                StringUtils.sendAction(self.context, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE", null);
            } else {
                self.getClass();
            }
        }
    }

    @Override
    public InputStream get() throws FileNotFoundException {
        return ((ContentResolver) this.target).openInputStream((Uri) this.extra);
    }

    @Override
    public void onChanged(Object source) {
        accept(source);
    }

    @Override
    public void accept(Object source) {
        Object data0 = source;

        switch (this.kind) {
            case 2:
                float[] newImageSizes = (float[]) data0;
                ElementEditViewModel.ElementEditItemsCallable viewModel = (ElementEditViewModel.ElementEditItemsCallable) this.target;
                MutableLiveData<ElementEditViewModel.ElementEditData> mapLiveData = viewModel.elementLive;
                ElementEditViewModel.ElementEditData elementEditData = mapLiveData.getValue();
                CampaignMap campaignMap = (CampaignMap) this.extra;
                // Converts absolute sizes to percentages of the map: a width of 250 on a map 1000
                // wide gives 250 * 100 / 1000 = 25.0.
                elementEditData.widthPercent = newImageSizes[0] * 100.0F / campaignMap.width;
                elementEditData.heightPercent = newImageSizes[1] * 100.0F / campaignMap.height;
                // The same ElementEditData object is mutated and re-posted; postValue lets this
                // run off the main thread.
                mapLiveData.postValue(elementEditData);
                return;
            case 3:
                List items = (List) data0;
                SearchPanel self = (SearchPanel) this.target;
                if (items != null) {
                    self.adapter.setItems(items);
                    int itemCount = items.size();
                    View emptyView = self.emptyView;
                    if (itemCount > 0) {
                        self.root.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // An empty list shows the empty view but leaves the root visibility as it
                        // was.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null list is treated as a load failure: the panel is hidden and a long
                    // toast shows the loading error string.
                    self.root.setVisibility(View.GONE);
                    int resId = StringIds.mpost_loading_error;
                    Toast.makeText((Activity) this.extra, resId, Toast.LENGTH_LONG).show();
                }
                return;
            default:
                String message = (String) data0;
                Activity context = (Activity) this.extra;
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                ((CategoryPanel) this.target).hide();
                return;
        }
    }
}
