/*
 * Loads the event occurrence named in the request extras and builds printable sections from the
 * subforms visible to the signed-in user and their answers. It fills an HTML template resource
 * with header pairs and one row per field, then loads the result into an off-screen WebView whose
 * client receives a listener holder for this activity. When a PrintJobWatcher is present, it polls
 * its print job in the background and finishes the activity once the job stops. The watcher is
 * handed across configuration changes: onRetainCustomNonConfigurationInstance detaches it,
 * onCreate reattaches it and skips rebuilding, and onDestroy cancels it only when the screen is
 * really going away.
 */
package com.nortedor.mpost.ui2;

import app.listeners.StatusBarActivity;
import com.nortedor.mpost.R;
import print.Holder;
import app.model4.Event;
import app.model4.EventField;
import app.model4.EventOccurrence;
import app.model2.Answer;
import app.model2.ContactModel;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;
import print.PrintUtils;
import print.PrintWebViewClient;
import print.PrintField;
import print.PrintSubForm;
import app.sync.AppBootstrap;
import app.sync.ReportManager;
import app.bus.MPostHelper;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringResources;
import app.util.StringUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintJob;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class frm_event_print extends StatusBarActivity {

    /**
     * When non-null, a print is being tracked; this makes onCreate skip rebuilding the page and
     * makes onDestroy keep the WebView.
     */
    public PrintJobWatcher watcher;

    // Keeps the off-screen WebView reachable while its page loads.
    private WebView webView;

    @Override
    public final void onPopupClick(final View target) {
        // Any popup click closes the window, whatever the print state.
        finish();
    }

    @Override
    public final void onCreate(final Bundle state) {
        setContentView(R.layout.popup_window);

        super.onCreate(state);

        featureFlags.reset();

        // Retrieve persistent data, if any.

        Object data = getLastCustomNonConfigurationInstance();
        // The retained object is null on a first launch, and the cast of null also leaves the
        // watcher null.
        this.watcher = (PrintJobWatcher) data;
        if (this.watcher != null) {
            // The watcher is pointed at this new instance so its onPostExecute can finish it, and
            // the page is not rebuilt because its print is already under way.
            this.watcher.activity = this;
            return;
        }

        // Retrieve the object identifier from the request.

        String id = this.savedExtras.getString("EventOccurrenceID");

        // Retrieve the occurrence object.

        EventState occurrence = null;
        // A null or empty identifier leaves the occurrence null, so the window closes below.
        if (!StringUtils.isEmpty(id)) {
            occurrence = MPostHelper.instantiateWithString(EventState.class, id);
        }

        // Close the window if unable to load the object.

        if (occurrence == null) {
            finish();
            return;
        }

        setStatusText(occurrence.getForm().getCode());

        // Create the list of values to output, unless a retained watcher already tracks its print.
        // A page still loading when the screen turned went with the old screen, so it is made again.

        if (this.watcher == null) {

            // Retrieve the reference data.

            String userEmail = null;
            // The user's address is passed to each subform's visibility condition and stays null
            // without a session.
            ContactModel user = AppBootstrap.userSession;
            if (user != null) {
                userEmail = user.getAddress();
            }

            String title = occurrence.getForm().getCode();
            // These casts expect the form's entity to be an Event and the occurrence's entity to
            // be an EventOccurrence; any other type throws ClassCastException.
            Event event = (Event) occurrence.getForm().getEntity();
            boolean standby = event.canStandby;
            EventOccurrence record = (EventOccurrence) occurrence.entity;
            Date start = record.startDateUtc;
            Date finish = record.endDateUtc;

            // Retrieve the layout type data.

            String role = null;
            ContactModel layoutType = occurrence.getLayoutType();
            if (layoutType != null) {
                // The layout type's email and phone are joined with a space separator into the
                // role line of the header.
                role = StringUtils.join(layoutType.getEmail(), layoutType.getPhone(), " ");
            }

            String type = null;
            ContactModel eventType = occurrence.getEventType();
            if (eventType != null) {
                type = StringUtils.join(eventType.getEmail(), eventType.getPhone(), " ");
            }

            // Create the list of sections to display.

            List<EventSubForm> forms = occurrence.getSubForms();
            // The size is only the starting capacity, since hidden subforms are skipped and the
            // list can end up shorter.
            ArrayList<PrintSubForm> sections = new ArrayList<PrintSubForm>(forms.size());

            for (EventSubForm form : forms) {

                // Create the section to display.

                if ((form.validator == null)) {
                    // The visibility condition is parsed only once and cached on the subform, so
                    // later prints reuse the parsed validator.
                    form.validator = ReportManager.ConditionFactory.parse(form.data.visibilityCondition);
                }
                // Subforms whose condition rejects this occurrence and user are left out of the
                // printout entirely.
                if ((!form.validator.isAllowed(occurrence, userEmail))) {
                    continue;
                }

                PrintSubForm section = new PrintSubForm();
                section.title = form.data.name;

                // Create the list of fields.

                List<FormItem> items = form.getFields();

                section.fields = new ArrayList<PrintField>(items.size());

                // A null item still adds a null field, so the field list keeps one entry per item,
                // and the render loop skips the null entries.
                for (FormItem item : items) {
                    PrintField field = null;

                    if ((item != null)) {
                        field = new PrintField();

                        field.label = item.getTitle();

                        String fieldType = ((EventField) item.entity).fieldType;
                        Answer value = occurrence.findValue(form, item);
                        if (value != null) {
                            // A missing field type is treated as empty, so the comparisons below
                            // cannot throw.
                            if ((fieldType == null)) {
                                fieldType = "";
                            }
                            String text = null;
                            // Signature, Picture and ImageCanvas answers keep null text. For
                            // example, a Picture answer gets a holder with a null value, and that
                            // field prints as an empty value.
                            if (((!fieldType.equals("Signature"))
                                && (!fieldType.equals("Picture"))
                                && (!fieldType.equals("ImageCanvas")))) {
                                text = value.getDisplayText(false);
                            }
                            // The render loop reads the holder's value back as a String, so text
                            // must stay a String or null.
                            Holder holder = new Holder(6, false);
                            holder.value = text;
                            field.value = holder;
                        }
                    }

                    // Update the field list.

                    section.fields.add(field);
                }
                sections.add(section);
            }

            // Render and display the document for printing.

            Holder listener = new Holder(5, this);

            String caption = (title != null ? title : "");

            StringBuilder template = new StringBuilder();
            // Read errors are swallowed, so a failed read leaves a partial or empty template, and
            // an empty one means no page is loaded.
            try {
                InputStream file = getResources().openRawResource(R.raw.event_report);

				/* Read in the template file */
                BufferedReader reader = new BufferedReader(new InputStreamReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are re-joined with '\n' because each block below is found by splitting
                    // on newlines again.
                    template.append(line).append('\n');
                }
            } catch (Exception e) {
            }
            String html = template.toString();
            // If no report block is found, the raw template text is loaded unchanged as the page.
            PrintUtils.Sections report = PrintUtils.Sections.extractSections("report", html.split("\n"));
            if (report != null) {
                // The $report placeholder takes the HTML-escaped title, or an empty string when
                // there is no title.
                report.content = report.content == null ? null : report.content.replace("$report",
                    Html.escapeHtml(title == null ? "" : title));

                StringBuilder builder = new StringBuilder();
                PrintUtils.appendLine(builder, report.before);

                // A header block inside the report holds an entry block, which is repeated once
                // for each label and value pair.
                PrintUtils.Sections header = PrintUtils.Sections.extractSections("header", report.content.split("\n"));
                PrintUtils.Sections section = null;
                if (header != null) {
                    PrintUtils.appendLine(builder, header.before);

                    PrintUtils.Sections entry = PrintUtils.Sections.extractSections("entry", header.content.split("\n"));
                    if (entry != null) {
                        PrintUtils.appendLine(builder, entry.before);

                        ArrayList<Pair> pairs = new ArrayList<Pair>();
                        StringResources resources = ServiceLocator.resources;

                        // Pairs are added in a fixed order: role, start, detail type only when it
                        // differs from the role, and end only when it differs from the start. For
                        // example, equal start and end times print a single date line.
                        if (!StringUtils.isEmpty(role)) {
                            pairs.add(new Pair(resources.getString(this, R.string.label_role_type), role));
                        }
                        if (start != null) {
                            pairs.add(new Pair(resources.getString(this, R.string.label_event_date), PrintUtils.formatDateTime(start)));
                        }
                        if (!StringUtils.isEmpty(type) && !type.equals(role)) {
                            pairs.add(new Pair(resources.getString(this, R.string.label_detail_type), type));
                        }
                        if (finish != null && !StringUtils.equal(start, finish)) {
                            pairs.add(new Pair(resources.getString(this, R.string.label_end_time), PrintUtils.formatDateTime(finish)));
                        }

                        for (Pair value : pairs) {
                            if (value != null) {
                                // Each pair gets a fresh copy of the entry block with the escaped
                                // label and value put in.
                                String content = entry.content;
                                if (content != null) {
                                    String part = value.first == null ? "" : (String) value.first;
                                    content = content.replace("$caption", Html.escapeHtml(part));
                                    part = value.second == null ? "" : (String) value.second;
                                    content = content.replace("$value", Html.escapeHtml(part));
                                }
                                PrintUtils.appendLine(builder, content);
                            }
                        }

                        PrintUtils.appendLine(builder, entry.after);
                    }
                    // The section block is looked for after the header, and if none is found, that
                    // trailing text is written out as it is.
                    section = PrintUtils.Sections.extractSections("section", header.after.split("\n"));
                    if (section == null) {
                        PrintUtils.appendLine(builder, header.after);
                    }

                } else {
                    // Without a header, the section block is taken straight from the report
                    // content.
                    section = PrintUtils.Sections.extractSections("section", report.content.split("\n"));
                }
                if (section != null) {
                    PrintUtils.appendLine(builder, section.before);

                    // If a field block exists, each subform prints the text before the block, one
                    // row per field, then the text after it; otherwise each subform gets the whole
                    // section content with its placeholders replaced.
                    PrintUtils.Sections field = PrintUtils.Sections.extractSections("field", section.content.split("\n"));
                    for (PrintSubForm part : sections) {
                        if (part != null) {
                            if ((field != null)) {
                                PrintUtils.appendLine(builder, PrintUtils.replaceSection(field.before, part));
                                if (part.fields != null) {
                                    for (PrintField item : part.fields) {
                                        if (item != null) {
                                            Holder tuple = item.value;

                                            String content = field.content;
                                            if (content != null) {
                                                String part2 = item.label == null ? "" : item.label;
                                                content = content.replace("$field", Html.escapeHtml(part2));
                                                // A missing holder or value prints as an empty
                                                // string, which covers the image-type fields.
                                                part2 = tuple == null || tuple.value == null ? "" : (String) tuple.value;
                                                // Escaping writes a newline as "&#10;", so
                                                // multi-line answers print with line breaks.
                                                content = content.replace("$value", Html.escapeHtml(part2).replace("&#10;", "<br />"));
                                                // Picture placeholders are always cleared, so no
                                                // image is rendered for any field.
                                                content = content.replace("$picture", "");
                                            }
                                            PrintUtils.appendLine(builder, content);
                                        }
                                    }
                                }
                                PrintUtils.appendLine(builder, PrintUtils.replaceSection(field.after, part));
                            } else {
                                PrintUtils.appendLine(builder, PrintUtils.replaceSection(section.content, part));
                            }
                        }
                    }

                    PrintUtils.appendLine(builder, section.after);
                }

                // The closing text is appended directly, not through appendLine.
                builder.append(report.after);

                html = builder.toString();
            }

            // An empty result creates no WebView, so nothing is printed and the window stays open.
            if (!StringUtils.isEmpty(html)) {
                Context context = this;
                webView = new WebView(context);
                webView.setWebViewClient(new PrintWebViewClient(context, caption, listener));
                webView.getSettings().setAllowFileAccess(true);
                // The page is loaded from the string with no base URL, and file access is enabled
                // in the settings.
                webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // A page whose print has not started is dropped, so the old screen cannot print it too.
        if ((this.webView != null) && (this.watcher == null)) {
            this.webView.destroy();
        }
        // The watcher is cancelled and detached so it cannot finish this instance after
        // destruction. A watcher retained for the recreated screen is left running.
        if ((this.watcher != null) && !isChangingConfigurations()) {
            this.watcher.cancel(true);
            this.watcher.activity = null;
            this.watcher = null;
        }

        super.onDestroy();
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // The old instance is detached from the watcher so it is not kept alive, and the new
        // instance reattaches it in onCreate.
        if ((this.watcher != null)) {
            this.watcher.activity = null;
        }
        return this.watcher;
    }


    /**
     * Polls a print job every 100 ms in the background and reads its state on the main thread. It
     * finishes the attached activity once the job is blocked, cancelled, completed or failed.
     */
    public static final class PrintJobWatcher extends AsyncTask<Void, Void, Void> {
        public frm_event_print activity;
        public PrintJob printJob;
        /**
         * This must be true before the task starts, or the polling loop exits at once and the
         * activity finishes.
         */
        public boolean running;

        @Override
        public final Void doInBackground(final Void[] values) {

            // Without a job the task ends at once, and onPostExecute then closes the window.
            if ((this.printJob == null)) {
                return null;
            }

            while (!isCancelled() && this.running) {
                try {
                    // An interrupt is ignored, and the loop's isCancelled check decides whether to
                    // stop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // Progress is published so the job's state is checked on the main thread in
                // onProgressUpdate.
                publishProgress();
            }

            return null;
        }

        @Override
        public final void onCancelled(final Void result) {
            // A cancelled task only drops its reference and never finishes the activity.
            this.activity = null;
        }

        @Override
        public final void onPostExecute(final Void result) {
            frm_event_print holder = this.activity;
            this.activity = null;
            // If the task ends while detached during a configuration change, no window is
            // finished.
            if ((holder == null)) {
                return;
            }

            // Clearing the watcher first lets onDestroy destroy the WebView and skip cancelling
            // this finished task.
            holder.watcher = null;
            holder.finish();
        }

        @Override
        public final void onProgressUpdate(final Void[] values) {

            PrintJob job = this.printJob;
            if ((job == null)) {
                return;
            }

            // A blocked job also ends the watch, so the window closes even though the print did
            // not complete.
            if ((job.isBlocked())) {
                this.running = false;
            }
            if ((job.isCancelled())) {
                this.running = false;
            }
            if ((job.isCompleted())) {
                this.running = false;
            }
            if ((job.isFailed())) {
                this.running = false;
            }
        }
    }
}
