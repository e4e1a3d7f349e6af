package app.logbook2;

import androidx.lifecycle.MutableLiveData;

import app.listeners.AsyncViewModel;

/**
 * State of the logbook video screen: the local path of the fetched video, with stringData for a
 * failed fetch.
 */
public final class VideoViewModel extends AsyncViewModel {

    public final MutableLiveData<String> videoUri = new MutableLiveData<>();
}
