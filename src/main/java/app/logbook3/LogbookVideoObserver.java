package app.logbook3;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.logbook.frm_logbook_video;

import app.ids.StringIds;
import app.sync.TranslationManager;
import app.util.StringUtils;

/**
 * The logbook video screen's observer: index 0 gets the local path of the fetched video and plays
 * it, 1 an error message. An empty path, which the fetch gives without an AWS token, or an error
 * shows the message and closes the screen.
 */
public final class LogbookVideoObserver implements Observer {
    public final frm_logbook_video screen;
    public final int index;

    public LogbookVideoObserver(frm_logbook_video screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    @Override
    public void onChanged(Object value) {
        String text = (String) value;
        screen.progressView.setVisibility(View.GONE);
        if (index == 0 && !StringUtils.isEmpty(text)) {
            screen.videoView.setVideoPath(text);
            screen.videoView.start();
            return;
        }
        if (index == 0) {
            text = TranslationManager.getTranslation(StringIds.mpost_order_show_unable_query_video_url);
        }
        Toast.makeText(screen, text, Toast.LENGTH_LONG).show();
        screen.finish();
    }
}
