/*
 * Marker tap action: when run, it posts the element's recordId into the given LiveData, which
 * MapElementViewModel passes as its loader's bitmapData; postValue makes it valid from any thread.
 */
package app.campaign2;

import androidx.lifecycle.MutableLiveData;

import app.model4.CampaignElement;

public final class ElementNameUpdater implements Runnable {

    public final MutableLiveData liveData;
    public final CampaignElement element;

    public ElementNameUpdater(MutableLiveData liveData, CampaignElement element) {
        this.liveData = liveData;
        this.element = element;
    }

    @Override
    public final void run() {
        this.liveData.postValue(this.element.recordId);
    }
}
