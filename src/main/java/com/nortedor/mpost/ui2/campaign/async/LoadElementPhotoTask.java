package com.nortedor.mpost.ui2.campaign.async;

import android.graphics.Bitmap;

import com.nortedor.mpost.business.CampaignManager;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} object loading an element's photo as a {@link Bitmap}
 * through {@link CampaignManager}.
 */
public class LoadElementPhotoTask implements Callable<Bitmap> {

    private final String elementImageUrl;

    public LoadElementPhotoTask(String elementImageUrl) {
        this.elementImageUrl = elementImageUrl;
    }

    @Override
    public Bitmap call() throws Exception {
        // Runs on whatever thread calls it. Exceptions from the photo lookup pass through to the
        // caller.
        return CampaignManager.getElementPhoto(elementImageUrl);
    }

}
