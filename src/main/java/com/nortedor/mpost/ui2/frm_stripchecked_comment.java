/*
 * Edits the free-text comment of one checked strip, identified by the StripCheckedId extra.
 * onCreate loads the item, closes if it is missing, shows the strip's note (or the record's own
 * note when no strip is linked) as status text, and prefills the editor. On save, under a per-id
 * lock, a changed comment is written to the record and saved, queued for upload unless its
 * sequence is 5, and signalled with RESULT_OK. Unchanged text closes with no result set.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.listeners.StatusBarActivity;
import app.model2.InspectionItem;
import app.model4.StripCheckedRecord;
import app.model4.StripRecord;
import app.sync.KeyedMutex;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.SendTourCheckpointReportQAE;

public class frm_stripchecked_comment extends StatusBarActivity
{
    public EditText commentInput;

    @Override
    public final void onPopupClick(View view)
    {
        finish();
    }

    @Override
    public final void onBackPressed()
    {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.layout_stripchecked_comment);
        super.onCreate(savedInstanceState);

        commentInput = (EditText) findViewById(R.id.frm_stripchecked_comment_editbox);
        View saveButton = findViewById(R.id.frm_stripchecked_comment_savebutton);
        View cancelButton = findViewById(R.id.frm_stripchecked_comment_canceltbutton);

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                frm_stripchecked_comment activity = frm_stripchecked_comment.this;
                String uid = savedExtras.getString("StripCheckedId");
                // Acquire and release are paired in finally, so the keyed lock is released even if
                // saving throws; synchronizing on the returned object serializes edits of the same
                // id.
                Object lock = KeyedMutex.acquire("StripChecked", uid);
                try {
                    synchronized (lock) {
                        InspectionItem e = null;
                        if (uid != null) {
                            e = MPostHelper.instantiateWithString(InspectionItem.class, uid);
                        }
                        if (e != null) {
                            String text = activity.commentInput.getText().toString();
                            String oldText = e.getLabel2();
                            // A null old comment counts as empty. For example, old null and new ""
                            // compare equal, so nothing is saved and no result is set.
                            if (oldText == null) {
                                oldText = "";
                            }
                            if (!oldText.equals(text)) {
                                StripCheckedRecord one = (StripCheckedRecord) e.entity;
                                one.fifthNote = text;
                                e.save();
                                // Items with sequence 5 are saved locally only, with no checkpoint
                                // report queued.
                                if (e.getSequence() != 5) {
                                    MPostHelper.requestUpload(new SendTourCheckpointReportQAE(uid));
                                }
                                activity.setResult(RESULT_OK);
                            }
                        }
                    }
                } finally {
                    KeyedMutex.release("StripChecked", uid);
                }

                // Closes after any save attempt, changed or not.
                activity.finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        String uid = savedExtras.getString("StripCheckedId");
        InspectionItem e = null;
        if (uid != null) {
            e = MPostHelper.instantiateWithString(InspectionItem.class, uid);
        }
        if (e == null) {
            finish();
            return;
        }

        String noteText = null;
        // The status line shows the linked strip's extraOne when a strip exists, else the record's
        // fourthNote.
        StripRecord strip = e.getReference();
        if (strip != null) {
            noteText = strip.extraOne;
        } else {
            noteText = ((StripCheckedRecord) e.entity).fourthNote;
        }
        setStatusText(noteText);

        commentInput.setText(e.getLabel2());
    }
}
