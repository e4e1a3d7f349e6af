/*
 * When the WebView finishes loading a page, sends its content to the system print service as a job
 * named printJobName. It then reports back to the frm_event_print screen held by the callback. If
 * a job was created and the screen has no watcher yet, it starts one PrintJobWatcher for that job.
 * If no job was created, it finishes the screen.
 */
package print;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortedor.mpost.ui2.frm_event_print;

public final class PrintWebViewClient extends WebViewClient {
    public final Context context;
    public final String printJobName;
    public final Holder callback;

    public PrintWebViewClient(Context context, String jobName, Holder callback) {
        this.context = context;
        printJobName = jobName;
        this.callback = callback;
    }

    /**
     * Returning false lets the WebView load every navigation itself rather than handing it
     * elsewhere.
     */
    @Override
    public final boolean shouldOverrideUrlLoading (WebView view, String url) {
        return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        PrintJob printJob = null;
        // getSystemService can return null, and then no job is made and the owner is finished
        // below.
        if(printManager!=null){
            PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(printJobName);

            // The job uses an empty PrintAttributes built with no fields set.
            printJob = printManager.print(printJobName, printAdapter, new PrintAttributes.Builder().build());
        }
        if(callback!=null){
            // The callback target is cast unchecked, so a target of any other type throws
            // ClassCastException.
            frm_event_print owner = (frm_event_print) callback.target;
            if(printJob!=null) {
                // Start watching the print job only once.
                if(owner.watcher==null) {
                    // Owner, job and running flag are all set before execute() starts the watcher.
                    frm_event_print.PrintJobWatcher watcher = new frm_event_print.PrintJobWatcher();
                    watcher.activity = owner;
                    watcher.printJob = printJob;
                    watcher.running = true;
                    owner.watcher = watcher;
                    watcher.execute();
                }
            }
            else{
                owner.finish();
            }
        }
    }
}
