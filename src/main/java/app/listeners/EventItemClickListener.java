/*
 * Routes clicks from EventMainAdapter rows according to the mode fixed at construction: barcode
 * scanning, clearing a sketch, field and choice clicks, ending an edit, opening an answer or a
 * video screen, toggling a section tag, and switching between two choice views. Most modes read
 * the clicked view's tag and act only when it is an Answer, a ValueTag or an EventSubForm. Modes
 * 6, 7 and the default act only on the answer the adapter holds as focusedValue, matching form
 * items with equals. Mode 2 changes answers on the shared occurrence, saves them when something
 * changed, then refreshes the section and the list.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;
import app.model2.Labeled;
import app.model2.TextAnswer;
import app.model4.CustomListItem;
import app.model4.EventFieldValue;
import com.nortedor.widget.VehicleSketchView;
import app.util.DeviceUtils;
import app.util.StringUtils;
import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.EventMainAdapter;
import com.nortedor.mpost.ui2.frm_media_video;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class EventItemClickListener implements View.OnClickListener {

    private final EventMainAdapter adapter;

    private final int mode;

    public EventItemClickListener(EventMainAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                adapter.activity.startBarcodeScan();
                break;
            }
            case 1: {
                ViewGroup clearWrapper;
                Object tag = view.getTag();
                // The ValueTag's row holds the sketch inside fl_signature_wrapper, and its first
                // child is cast to VehicleSketchView and reset. Any other tag does nothing.
                if (tag instanceof EventMainAdapter.ValueTag) {
                    clearWrapper = ((EventMainAdapter.ValueTag) tag).view.findViewById(R.id.fl_signature_wrapper);
                    ((VehicleSketchView) clearWrapper.getChildAt(0)).reset();
                }
                break;
            }
            case 5: {
                adapter.onFieldClick(view);
                break;
            }
            case 6: {
                // With no focused answer the click is ignored; the return leaves onClick at once.
                if (adapter.focusedValue == null) return;
                Object tag = view.getTag();
                if (tag instanceof Answer) {
                    Answer answer = (Answer) tag;
                    FormItem item = answer.getFormItemRef();
                    // Editing ends only when the clicked answer belongs to the same form item as
                    // the focused one: focus is cleared, the keyboard is hidden and the adapter
                    // drops its focus state.
                    if (adapter.focusedValue.getFormItemRef().equals(item)) {
                        Activity activity = adapter.activity;
                        View focusedView = activity.getCurrentFocus();
                        if (focusedView != null) {
                            focusedView.clearFocus();
                        }
                        DeviceUtils.hideKeyboard(activity, view);
                        adapter.dismissFocus();
                    }
                }
                break;
            }
            case 7: {
                // Same guard as mode 6, but the answer's value is reset in the occurrence first,
                // which discards the edit, and the keyboard is not hidden here.
                if (adapter.focusedValue == null) return;
                Object tag = view.getTag();
                if (tag instanceof Answer) {
                    Answer answer = (Answer) tag;
                    FormItem item = answer.getFormItemRef();
                    if (adapter.focusedValue.getFormItemRef().equals(item)) {
                        adapter.occurrence.resetValue(answer);
                        Activity activity = adapter.activity;
                        View focusedView = activity.getCurrentFocus();
                        if (focusedView != null) {
                            focusedView.clearFocus();
                        }
                        adapter.dismissFocus();
                    }
                }
                break;
            }
            case 8: {
                adapter.onChoiceClick(view);
                break;
            }
            case 3: {
                Object tag = view.getTag();
                if (tag instanceof Answer) {
                    adapter.openAnswer((Answer) tag, false);
                }
                break;
            }
            case 4: {
                Object tag = view.getTag();
                if (tag instanceof Answer) {
                    Answer answer = (Answer) tag;
                    FormItem item = answer.getFormItemRef();
                    // An answer without a form item, or whose item has no rule set, is ignored,
                    // because the video screen needs the section's name as its group id.
                    EventSubForm section = (item != null) ? item.getRuleSet() : null;
                    if (section != null) {
                        StatusBarActivity activityRef = adapter.activity;
                        // frm_media_video is started for result with request code 1. It receives
                        // the occurrence id, the section's data name, the field id and the lock
                        // state, and the result returns to the adapter's activity.
                        Intent launchIntent = new Intent(activityRef, frm_media_video.class);
                        launchIntent.putExtra("EventOccurrenceId", adapter.occurrence.getId());
                        launchIntent.putExtra("EventGroupId", section.data.name);
                        launchIntent.putExtra("EventFieldId", item.getId());
                        launchIntent.putExtra("IsLocked", adapter.isAnswerLocked(answer));
                        activityRef.startActivityForResult(launchIntent, 1);
                    }
                }
                break;
            }
            case 2: {
                // Toggles the section's tag: untagging drops auto-filled answers,
                // tagging pre-selects the non-concern answer of each list field
                Object tag = view.getTag();
                if (tag instanceof EventSubForm) {
                    EventSubForm section = (EventSubForm) tag;
                    // The new state is the inverse of the current one and is computed before tags
                    // is changed.
                    boolean isNowTagged = !adapter.occurrence.isTagged(section);
                    EventState occurrence = adapter.occurrence;
                    String sectionName = (section != null) ? section.data.name : null;
                    // A blank section name skips the tag update, but sync and the answer pass
                    // below still run with the flipped state.
                    if (!StringUtils.isBlank(sectionName)) {
                        // The tag set is created on the first tag.
                        if (occurrence.tags == null) {
                            occurrence.tags = new HashSet<>();
                        }
                        Set<String> taggedSections = occurrence.tags;
                        if (isNowTagged) {
                            taggedSections.add(sectionName);
                        } else {
                            taggedSections.remove(sectionName);
                        }
                    }
                    // sync runs once per toggle, before any answer changes, and is separate from
                    // the save below.
                    adapter.occurrence.sync();

                    // Untagging removes only auto-filled answers of fields that have a non-concern
                    // option. Answers that were not auto-filled stay.
                    if (!isNowTagged) {
                        boolean dirty = false;
                        for (FormItem item : (ArrayList<FormItem>) section.getFields()) {
                            if (!item.isNonConcern()) continue;
                            Answer answer = adapter.occurrence.findValue(section, item);
                            // The cast assumes each stored answer's entity is an EventFieldValue.
                            // Its isRequired flag is the test that picks which answers to reset.
                            if ((answer != null) && ((EventFieldValue) answer.entity).isRequired) {
                                adapter.occurrence.resetValue(answer);
                                dirty = true;
                            }
                        }
                        // Saving only when at least one answer was reset avoids a write on every
                        // untag. The section is refreshed in either case.
                        if (dirty) {
                            adapter.occurrence.save();
                        }
                        adapter.refreshSection(section, true);
                    } else {
                        boolean dirty = false;
                        for (FormItem item : (ArrayList<FormItem>) section.getFields()) {
                            if (!item.isNonConcern()) continue;
                            // getOrCreateValue may create an answer, but only answers picked from a
                            // list receive the non-concern option.
                            Answer answer = adapter.occurrence.getOrCreateValue(section, item);
                            if (!answer.isSelectable()) continue;
                            Labeled selected = null;
                            ArrayList<Labeled> values = (ArrayList<Labeled>) item.getOptions(adapter.occurrence);
                            // The first option whose entity tag equals IsNonConcernAnswer is
                            // chosen. Options that are not TextAnswer are passed over, and a null
                            // tag becomes an empty string so equals never sees null.
                            for (Labeled labeled : values) {
                                if (!(labeled instanceof TextAnswer)) continue;
                                String flag = ((CustomListItem) ((TextAnswer) labeled).entity).tag;
                                if (flag == null) flag = "";
                                if (!flag.equals("IsNonConcernAnswer")) continue;
                                selected = labeled;
                                break;
                            }
                            // A field with no such option keeps whatever value the answer already
                            // held.
                            if (selected != null) {
                                adapter.occurrence.applyValue(answer, selected, true);
                                dirty = true;
                            }
                        }
                        if (dirty) {
                            adapter.occurrence.save();
                        }
                        // After tagging, the section is refreshed only when the adapter reports it
                        // complete, whereas untagging always refreshes it.
                        if (adapter.isSectionComplete(section)) {
                            adapter.refreshSection(section, false);
                        }
                    }
                    // The whole list is redrawn after every toggle, including one with a blank
                    // section name.
                    adapter.refreshList();
                }
                break;
            }
            default: {
                if (adapter.focusedValue == null) return;
                Object tag = view.getTag();
                // Two-choice toggle for the focused answer's row: both choice views are deselected
                // and the clicked view becomes selected.
                if (tag instanceof EventMainAdapter.ValueTag) {
                    EventMainAdapter.ValueTag valueTag = (EventMainAdapter.ValueTag) tag;
                    FormItem item = valueTag.answer.getFormItemRef();
                    if (adapter.focusedValue.getFormItemRef().equals(item)) {
                        View firstChoice = valueTag.view.findViewById(2131231228);
                        View secondChoice = valueTag.view.findViewById(2131231219);
                        // States are read before they are cleared, so the check below sees the
                        // selection as it was before this click. Example: neither selected and the
                        // first clicked calls onChoiceClick; first selected and the second clicked
                        // moves the selection with no call; clicking the already selected view
                        // keeps it selected with no call.
                        boolean firstSelected = firstChoice.isSelected();
                        boolean secondSelected = secondChoice.isSelected();
                        firstChoice.setSelected(false);
                        secondChoice.setSelected(false);
                        view.setSelected(true);
                        // Only a first choice is forwarded; switching between choices is not
                        if (!firstSelected && !secondSelected) {
                            adapter.onChoiceClick(view);
                        }
                    }
                }
                break;
            }
        }
    }
}
