/*
 * Extends the collapsible list item model with the details of one inspected element: unique id,
 * zone, category, attributes and an image URL. The id, name, last result id, anomaly flag and
 * collapse state go to the superclass. The image is fetched on demand by loadElementImage, which
 * runs a LoadElementPhotoTask on a new single-thread executor and hands the bitmap to the caller's
 * listener.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Bitmap;

import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.async.LoadElementPhotoTask;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ElementListItemModel extends CollapsibleListItemModel
{
    private String uniqueId;
    private String zone;
    private String category;
    private String elementImageUrl;
    private List<String> attributes;

    public ElementListItemModel(String elementId, String lastResultId, String name,
                                String uniqueId, String zone, List<String> attributes,
                                String category, String elementImageUrl, boolean anomaly,
                                CollapseState state)
    {
        super(elementId, name, lastResultId, anomaly, state);
        this.uniqueId = uniqueId;
        this.attributes = attributes;
        this.zone = zone;
        this.elementImageUrl = elementImageUrl;
        this.category = category;
    }

    public List<String> getAttributes()
    {
        return attributes;
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    public String getZone()
    {
        return zone;
    }

    public String getCategory()
    {
        return category;
    }

    public String getElementImageUrl()
    {
        return elementImageUrl;
    }

    public void loadElementImage(OnChangedListener<Bitmap> onChangedListener)
    {
        // A fresh executor per call; shutdown() in the finally block still lets tasks already
        // submitted run to completion, then lets the thread end.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        TaskRunner taskRunner = new TaskRunner();
        try {
            taskRunner.execute(executorService, new LoadElementPhotoTask(elementImageUrl), new Callback<Bitmap>(){
                @Override
                public void onResult(Bitmap result) {
                    // Passes the bitmap straight on; the listener decides whether the result still
                    // applies.
                    onChangedListener.onChanged(result);
                }

                // On failure the listener is never called.
                @Override
                public void onError(Exception e) {
                }
            });
        }finally {
            executorService.shutdown();
        }
    }
}
