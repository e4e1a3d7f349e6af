package app.campaign2;

import androidx.lifecycle.q_2;

import app.model4.CampaignElement;

/**
 * Sends the element's recordId to liveData each time it runs. The element is held by reference, so
 * recordId is read at run time.
 */
public final class ElementNameUpdater implements Runnable {

    public final q_2 liveData;
    public final CampaignElement element;

    public ElementNameUpdater(q_2 liveData, CampaignElement element) {
        this.liveData = liveData;
        this.element = element;
    }

    @Override
    public final void run() {
        this.liveData.k(this.element.recordId);
    }
}
