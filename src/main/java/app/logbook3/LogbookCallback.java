package app.logbook3;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortedor.mpost.ui2.logbook.frm_logbook;
import com.nortedor.mpost.ui2.logbook.frm_logbook_details;

import app.logbook2.LogBookViewModel;

/**
 * One callback class for the logbook screen; index picks the job, paired in frm_logbook.onCreate:
 * 0 the list changed, 1 a log entry was picked, 2 a day header was tapped, 3 an error message,
 * 4 pull to refresh. The event-type and guardroom sheets hold it as their listener, through which
 * they reach the screen.
 */
public final class LogbookCallback implements Observer, SwipeRefreshLayout.OnRefreshListener,
        EventTypeAdapter.Listener, RecipientSelection.Listener {
    public final frm_logbook logbook;
    public final int index;

    public LogbookCallback(frm_logbook logbook, int index) {
        this.logbook = logbook;
        this.index = index;
    }

    @Override
    public void onChanged(Object value) {
        LogBookViewModel viewModel = logbook.logbookViewModel;
        switch (index) {
            case 0: {
                // The value only alternates; any change ends the load and redraws every row.
                logbook.setLoading(false);
                logbook.swipeRefresh.setRefreshing(false);
                logbook.logbookAdapter.notifyDataSetChanged();
                logbook.placeholderView.setVisibility(viewModel.totalRows > 0 ? View.GONE : View.VISIBLE);
                logbook.statusText7.setText(viewModel.searchState != null ? viewModel.searchState.guardroomName : null);
                break;
            }
            case 1: {
                Intent intent = new Intent(logbook, frm_logbook_details.class);
                intent.putExtra("LogIdKey", (String) value);
                logbook.startActivity(intent);
                break;
            }
            case 2: {
                viewModel.toggleSection((Integer) value);
                break;
            }
            case 3: {
                String message = (String) value;
                if (message != null) {
                    Toast.makeText(logbook, message, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        logbook.loadData();
    }
}
