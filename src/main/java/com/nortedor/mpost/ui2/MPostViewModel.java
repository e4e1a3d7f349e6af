/*
 * Base ViewModel that exposes loading and error LiveData for views to observe and holds one
 * executor for subclass work. getViewModelExecutorService adopts the passed executor only when
 * none is held or the held one is shut down; otherwise it returns the existing one. onCleared
 * shuts the executor down, waits up to one second, then forces it to stop.
 */
package com.nortedor.mpost.ui2;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.nortedor.mpost.business.ApplicationServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class MPostViewModel extends ViewModel {

    protected ExecutorService exeggutor;

    protected Context getApplicationContext(){
        return ApplicationServer.getApplicationContext();
    }

    @Override
    protected void onCleared() {

        if(exeggutor != null) {
            exeggutor.shutdown();
            try {
                if (!exeggutor.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    exeggutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait skips the grace period and forces shutdown at once.
                exeggutor.shutdownNow();
            }
        }
    }

    protected ExecutorService getViewModelExecutorService(ExecutorService executorService){

        // Example: a first call with executor A stores A, and a later call with B still returns A
        // until A is shut down.
        if(exeggutor == null || exeggutor.isShutdown() || exeggutor.isTerminated()) {
            exeggutor = executorService;
        }

        return exeggutor;
    }

    protected final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    protected final MutableLiveData<String> errorMessageLiveData = new MutableLiveData<>();

    public LiveData<String> getErrorMessageLiveData(){
        return errorMessageLiveData;
    }

    public LiveData<Boolean> getLoadingLiveData(){
        return loadingLiveData;
    }

}
