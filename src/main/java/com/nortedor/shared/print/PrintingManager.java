/*
 * Prints a report by turning it into HTML, loading that into an off-screen WebView, and, once the
 * page has finished loading, giving the WebView's print adapter to the system print service. The
 * resulting job, or null when no print service is available, goes to the caller's callback.
 */
package com.nortedor.shared.print;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortedor.shared.Tools;
import com.nortedor.shared.object.ReportSOE;

public class PrintingManager {

    public interface Callbacks {
        void onPrintJobCreated(PrintJob job);
    }

    // Keeps the off-screen WebView reachable while its page loads.
    private static WebView sWebView;

    /**
     * A null context or report, or empty HTML, returns without printing and without calling the
     * callback.
     */
    public static void printReport(Context context, ReportSOE report, Callbacks callbacks) {
        if (context != null && report != null) {
            final String jobName = Tools.Strings.emptyIfNull(report.Name);
            final String reportTextResult = ReportHelper.toHtml(context, report);
            if (!Tools.Strings.isEmpty(reportTextResult)) {
                doWebViewPrint(context, reportTextResult, jobName, callbacks);
            }
        }
    }

    private static void doWebViewPrint(final Context context, String data, final String jobName, final Callbacks callbacks) {
        WebView webView = new WebView(context);
        // Only the latest WebView is held. A second print started before the first page finishes
        // replaces this reference.
        sWebView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any navigation itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job is created only here, after loading, so the adapter works from the
                // finished page.
                createWebPrintJob(context, view, jobName, callbacks);
                // The reference is cleared only if no newer print has replaced it.
                if (sWebView == view) sWebView = null;
            }
        });

        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL(null, data, "text/HTML", "UTF-8", null);
    }

    /**
     * Creates WebView print job
     * @param context context
     * @param webView webView
     * @param jobName jobName
     * @param callbacks callbacks
     */
    private static void createWebPrintJob(Context context, WebView webView, String jobName, Callbacks callbacks) {

        PrintJob printJob = null;

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        if (printManager != null) {
            //Create a print job with name and adapter instance
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            PrintAttributes attributes = new PrintAttributes.Builder().build();
            printJob = printManager.print(jobName, printAdapter, attributes);
        }
        // The callback gets null when the print service is not available.
        if (callbacks != null) callbacks.onPrintJobCreated(printJob);
    }

    private PrintingManager() {

    }
}
