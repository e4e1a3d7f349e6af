package app.logbook3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.logbook.frm_logbook_details;
import com.nortedor.mpost.ui2.logbook.frm_logbook_video;

import java.util.ArrayList;
import java.util.List;

import app.listitems.LogbookItem;
import app.sync.PhotoCache;

/**
 * One observer class for the logbook details screen; index picks the job, paired in
 * frm_logbook_details.onCreate: 0 the rows, 1 an error message, 2 an image to show full screen,
 * 3 a video to play, 4 the entry's header, 5 a tour heading tapped.
 */
public final class LogbookDetailsObserver implements Observer {
    public final frm_logbook_details screen;
    public final int index;

    public LogbookDetailsObserver(frm_logbook_details screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    @Override
    public void onChanged(Object value) {
        switch (index) {
            case 0: {
                List rows = (List) value;
                screen.detailsAdapter.setItems(rows != null ? rows : new ArrayList());
                screen.showLoading(false);
                break;
            }
            case 1: {
                String message = (String) value;
                if (message != null) {
                    Toast.makeText(screen, message, Toast.LENGTH_LONG).show();
                }
                screen.showLoading(false);
                break;
            }
            case 2: {
                // Only an image already in the local cache is shown; back closes the viewer.
                Bitmap bitmap = PhotoCache.loadBitmap((String) value);
                if (bitmap != null) {
                    screen.imageViewer.setImageBitmap(bitmap);
                    screen.imageViewer.setVisibility(View.VISIBLE);
                    screen.contentContainer.setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                Intent intent = new Intent(screen, frm_logbook_video.class);
                intent.putExtra("key_aws_video", (String) value);
                screen.startActivity(intent);
                break;
            }
            case 4: {
                View header = screen.getLayoutInflater().inflate(R.layout.list_item_logbook, screen.contentContainer, false);
                new LogbookItem.LogbookViewHolder(header).bind(value);
                // The header is the entry itself, not a link to it, so bind's click is removed.
                header.setOnClickListener(null);
                screen.contentContainer.removeAllViews();
                screen.contentContainer.addView(header);
                break;
            }
            default: {
                screen.detailsViewModel.toggleSection((Integer) value);
                screen.detailsAdapter.refresh();
                break;
            }
        }
    }
}
