/*
 * Lets the user enter a required comment, with an optional photo, for one answer of an audit and
 * returns both to the calling activity. onCreate resolves the answer, its form item and rule set,
 * and the audit record from the launch extras, and finishes at once if the rule set or the audit
 * cannot be obtained. The comment text and picture live in the shared requiredComment entry. The
 * inline editor writes its key as the user types, and the photo activity's result sets its value.
 * The save bar shows only when the key is non-empty and the editor is closed; submit returns key
 * and picture bytes, while back returns only the answer identifier.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.sync.TranslationManager;

import app.model2.CachedBitmap;
import app.model2.Answer;
import app.model2.EventSubForm;
import app.model2.FormItem;
import app.model2.KeyedEntry;
import app.ids.StringIds;
import app.sync.SubscriptionFeatures;
import app.bus.MPostHelper;
import app.model4.Audit;
import app.db.DbRecord;
import app.util.ByteArrayUtils;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.listeners.StatusBarActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

/**
 * Required comment entry activity.
 *
 */
public class frm_audit_requiredcomment_add extends StatusBarActivity {
    /**
     *  Result code returned on back navigation. The result returned on the ok action (RESULT_OK)
     *  includes the following:
     *  <ul>
     *      <li>"EventFieldValueId": the identifier of the Answer that requires a comment.
     *      <li>"RequiredCommentResult": an internal format-encoded KeyedEntry instance,
     *      containing the user-provided required comment key and picture value.
     *  </ul>
     */
    public static final int DEFAULT_VALUE = RESULT_CANCELED;
    /**
     * Activity arguments. The expected arguments should include the following:
     *  <ul>
     *      <li>AuditID: the identifier of the Audit item.
     *      <li>EventFieldValueId: the identifier of the Answer that requires a comment.
     *  </ul>
     */
    public Answer eventFieldValue;
    /**
     * Form item that the answer refers to; its title fills the issue header.
     */
    public FormItem eventField;
    /**
     * Rule set of the form item; its data.name is shown in the header, and a null value makes
     * onCreate finish without binding.
     */
    public EventSubForm auditIssue;
    /**
     * Working comment entry: key holds the text and value the optional picture. It is shared by
     * the editor listeners, the photo result handler, submit and state saving.
     */
    public KeyedEntry requiredComment;
    /**
     * View references looked up once in onCreate; the editor helpers search inside commentSection
     * for their child views.
     */
    public View saveBar;
    public View submitButton;
    public View issueSection;
    public View commentSection;
    public View pictureSection;
    @Override
    public final void onPopupClick(View optionView) {
        onBackPressed();
    }
    /**
     * Refreshes the picture section from requiredComment.value, switching between the preview and
     * the caption prompt.
     */
    public final void bindPicture(View root) {
        ImageView iconImage = (ImageView)root.findViewById(R.id.sub_header_icon);
        ImageView customImage = (ImageView)root.findViewById(R.id.media_required_comment_custom_photo_preview);
        TextView customTitleText = (TextView)root.findViewById(R.id.media_required_comment_custom_photo_caption_input);
        CachedBitmap bitmapHolder = requiredComment.value;
        // A holder without image data is treated like no holder, so the caption prompt shows
        // instead of an empty preview.
        boolean hasBitmap = bitmapHolder != null && bitmapHolder.hasImageData();
        iconImage.setImageResource(hasBitmap ? R.drawable.hawk_camera_textbox_filled_ic : R.drawable.hawk_camera_textbox_ic);
        if (hasBitmap)
            customImage.setImageBitmap(bitmapHolder.getBitmap());
        customImage.setVisibility(hasBitmap ? View.VISIBLE : View.GONE);
        customTitleText.setVisibility(hasBitmap ? View.GONE : View.VISIBLE);
        // The whole section opens the photo activity, so a tap anywhere on it starts a capture.
        root.setOnClickListener(pictureClickListener);
    }
    /**
     * Switches the comment section from its read-only label into the editable field, seeded with
     * the current key.
     */
    public final View.OnClickListener openEditorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            frm_audit_requiredcomment_add that = frm_audit_requiredcomment_add.this;
            View root = that.commentSection;
            TextView labelText = (TextView)root.findViewById(R.id.required_comment_input_text);
            EditText inputText = (EditText)root.findViewById(R.id.required_comment_input_edit);
            View rootEditor = root.findViewById(R.id.required_comment_input_position);
            // When the editor is already showing, a repeated tap returns here so the text and
            // caret are not reset.
            if (rootEditor.getVisibility() != View.GONE)
                return;
            String prevText = that.requiredComment.key;
            inputText.setText(prevText);
            labelText.setText(null);
            rootEditor.setVisibility(View.VISIBLE);
            inputText.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.GONE);
            TextWatcher w = that.commentTextWatcher;
            // Removing before adding keeps exactly one watcher attached however many times the
            // editor is opened.
            inputText.removeTextChangedListener(w);
            inputText.addTextChangedListener(w);
            inputText.setOnFocusChangeListener(that.focusChangeListener);
            // The caret moves to the end only when focus was granted; for example, key "abc" puts
            // it at 3, and a null key puts it at 0.
            boolean success = inputText.requestFocus();
            if (success) {
                inputText.setSelection(prevText != null ? prevText.length() : 0);
                DeviceUtils.showKeyboard(that, inputText);
            }
            // Tapping the editor container commits and closes it through closeCommentEditor.
            rootEditor.setOnClickListener(that.closeEditorListener);
            // With the editor now visible, this hides the save bar until editing ends.
            that.updateSaveBar();
        }
    };
    /**
     * Losing focus commits and closes the editor, the same path the container click takes.
     */
    public final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            frm_audit_requiredcomment_add that = frm_audit_requiredcomment_add.this;
            View root = that.commentSection;
            if (!hasFocus) {
                that.closeCommentEditor(root);
            }
        }
    };
    /**
     * Commits the typed text to requiredComment.key and returns the section to label mode. It
     * returns early unless the editor is visible, so running it twice does nothing the second
     * time.
     */
    public final void closeCommentEditor(View root) {
        TextView labelText = (TextView)root.findViewById(R.id.required_comment_input_text);
        EditText inputText = (EditText)root.findViewById(R.id.required_comment_input_edit);
        View rootEditor = root.findViewById(R.id.required_comment_input_position);
        if (rootEditor.getVisibility() != View.VISIBLE)
            return;
        // The text is captured before setText(null) below clears the field.
        String inputValue = inputText.getText().toString();
        labelText.setText(inputValue);
        // The watcher and focus listener are detached before the field is cleared and hidden.
        // Otherwise clearing would write an empty key, and a focus change could re-enter this
        // method.
        inputText.removeTextChangedListener(commentTextWatcher);
        inputText.setOnFocusChangeListener(null);
        inputText.setText(null);
        DeviceUtils.hideKeyboard(this, inputText);
        // The key is set from the captured text, because the watcher no longer mirrors the field.
        requiredComment.key = inputValue;
        frm_audit_requiredcomment_add.updateCommentIcon(root, inputValue);
        rootEditor.setVisibility(View.GONE);
        inputText.setVisibility(View.GONE);
        labelText.setVisibility(View.VISIBLE);
        updateSaveBar();
    }
    public final TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
        // Mirrors every edit into the key and the header icon; the save bar is left alone because
        // it stays hidden while the editor is open.
        @Override
        public void afterTextChanged(Editable editable) {
            frm_audit_requiredcomment_add that = frm_audit_requiredcomment_add.this;
            View root = that.commentSection;
            String value = editable.toString();
            that.requiredComment.key = value;
            frm_audit_requiredcomment_add.updateCommentIcon(root, value);
        }
    };
    public final View.OnClickListener closeEditorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            frm_audit_requiredcomment_add that = frm_audit_requiredcomment_add.this;
            View root = that.commentSection;
            that.closeCommentEditor(root);
        }
    };
    /**
     * Shows the filled icon when the value is non-empty according to StringUtils.isEmpty, and the
     * outline icon otherwise.
     */
    public static void updateCommentIcon(View root, String value) {
        ImageView iconImage = (ImageView)root.findViewById(R.id.sub_header_icon);
        iconImage.setImageResource(StringUtils.isEmpty(value)
            ? R.drawable.hawk_camera_textbox_ic : R.drawable.hawk_camera_textbox_filled_ic);
    }
    /**
     * Saving is offered only for a non-empty key with the editor closed; for example, key "ok"
     * typed with the editor still open keeps the bar hidden.
     */
    public final void updateSaveBar() {
        View commentRoot = commentSection;
        View rootEditor = commentRoot.findViewById(R.id.required_comment_input_position);
        boolean allowSave = !StringUtils.isEmpty(requiredComment.key) && rootEditor.getVisibility() == View.GONE;
        saveBar.setVisibility(!allowSave ? View.GONE : View.VISIBLE);
    }
    /**
     * Sends the current picture holder to frm_media_photo with request code 1. When no picture
     * exists, an empty JPEG holder at quality 90 is sent instead. The maximum dimensions come from
     * SubscriptionFeatures.
     */
    public final View.OnClickListener pictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            frm_audit_requiredcomment_add that = frm_audit_requiredcomment_add.this;
            CachedBitmap bitmapHolder = that.requiredComment.value;
            if (bitmapHolder == null)
                bitmapHolder = new CachedBitmap(Bitmap.CompressFormat.JPEG, 90);
            Intent requestIntent = new Intent(that, frm_media_photo.class);
            int maxWidth = SubscriptionFeatures.getMaxPictureWidth(that);
            int maxHeight = SubscriptionFeatures.getMaxPictureHeight(that);
            requestIntent.putExtra("MaxWidth", maxWidth);
            requestIntent.putExtra("MaxHeight", maxHeight);
            byte[] value = bitmapHolder.toBytes();
            requestIntent.putExtra("PictureHolder", value);
            // If no activity can handle the intent, the click simply has no effect.
            try {
                that.startActivityForResult(requestIntent, 1);
            }
            catch (ActivityNotFoundException ex) {
                // no photo capture activity available; ignored
            }
        }
    };
    /**
     * Handles only request code 1 with RESULT_OK; a cancelled capture leaves the existing picture
     * untouched.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    byte[] value = null;
                    if (data != null)
                        value = data.getByteArrayExtra("PictureHolder");
                    CachedBitmap bitmapHolder = null;
                    // An IOException while reading the returned bytes is treated as no picture.
                    try {
                        bitmapHolder = CachedBitmap.fromBytes(value);
                    }
                    catch (IOException ex) {
                        bitmapHolder = null;
                    }
                    boolean hasBitmap = bitmapHolder != null && bitmapHolder.hasImageData();
                    // A result without image data stores null, so such a result removes any
                    // previous picture.
                    requiredComment.value = !hasBitmap ? null : bitmapHolder;
                    bindPicture(pictureSection);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Cancels with the answer identifier, so the caller learns which answer the screen was about.
     */
    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("EventFieldValueId", eventFieldValue.getId());
        setResult(DEFAULT_VALUE, intent);
        finish();
    }
    @Override
    public final void onCreate(Bundle savedState) {
        setContentView(R.layout.app2_frm_audit_requiredcomment_add);
        super.onCreate(savedState);
        setStatusResource(StringIds.mpost_audit_requiredcomment_add_title);
        saveBar = findViewById(R.id.request_audit_save_bar);
        submitButton = findViewById(R.id.request_audit_submit_button);
        issueSection = findViewById(R.id.issue_container);
        commentSection = findViewById(R.id.audit_requiredcomment);
        pictureSection = findViewById(R.id.required_comment_custom_section);
        // The result packs a var-string key followed by var-bytes of the picture, with null bytes
        // when there is no picture. This is the same layout onSaveInstanceState uses.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frm_audit_requiredcomment_add that = frm_audit_requiredcomment_add.this;
                Intent intent = new Intent();
                intent.putExtra("EventFieldValueId", that.eventFieldValue.getId());
                KeyedEntry commentValue = that.requiredComment;
                ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
                writer.writeVarString(commentValue.key);
                CachedBitmap picture = commentValue.value;
                writer.writeVarBytes(picture != null ? picture.toBytes() : null);
                byte[] value = writer.buffer.toByteArray();
                intent.putExtra("RequiredCommentResult", value);
                that.setResult(RESULT_OK, intent);
                that.finish();
            }
        });
        // The answer is built from its string identifier; an empty identifier leaves it null,
        // which then nulls the form item and the rule set.
        String eventFieldValueId = savedExtras.getString("EventFieldValueId");
        eventFieldValue = !StringUtils.isEmpty(eventFieldValueId)
            ? (Answer) MPostHelper.instantiateWithString(Answer.class, eventFieldValueId) : null;
        eventField = eventFieldValue != null ? eventFieldValue.getFormItemRef() : null;
        auditIssue = eventField != null ? eventField.getRuleSet() : null;
        String auditId = savedExtras.getString("AuditID");
        DbRecord clonedRecord = null;
        // The audit is loaded only to confirm it exists; the record is not kept after this check.
        if (!StringUtils.isEmpty(auditId)) {
            Audit record = new Audit();
            boolean result = record.loadByStringId(this, auditId);
            clonedRecord = result ? record : null;
        }
        boolean invalidState = auditIssue == null || clonedRecord == null;
        if (invalidState) {
            finish();
            return;
        }
        KeyedEntry startupRequiredComment;
        // A fresh start begins with an empty entry. A recreated activity parses the Base64 string
        // stored under "RequiredCommentSaveInstance".
        if (savedState == null) {
            startupRequiredComment = new KeyedEntry();
        }
        else {
            String encodedValue = savedExtras.getString("RequiredCommentSaveInstance");
            // An empty or missing string passes null bytes to KeyedEntry.parse.
            byte[] value = !StringUtils.isEmpty(encodedValue) ? Base64.decode(encodedValue, Base64.DEFAULT) : null;
            startupRequiredComment = KeyedEntry.parse(value);
        }
        requiredComment = startupRequiredComment;
        TextView titleText = (TextView)issueSection.findViewById(R.id.audit_request_issue_entry_title);
        TextView contentText = (TextView)issueSection.findViewById(R.id.audit_audit_issue_label);
        String fieldTitle = eventField.getTitle();
        titleText.setText(fieldTitle);
        String sectionLabel = TranslationManager.getTranslation(StringIds.mpost_audit_main_issue_entry_section);
        String auditIssueName = auditIssue.data.name;
        // The header shows the translated section label and the rule set name joined by a space.
        contentText.setText(StringUtils.join(sectionLabel, auditIssueName, " "));
        {
            View root = commentSection;
            TextView labelText = (TextView)root.findViewById(R.id.required_comment_input_text);
            EditText inputText = (EditText)root.findViewById(R.id.required_comment_input_edit);
            View rootEditor = root.findViewById(R.id.required_comment_input_position);
            String cachedInput = requiredComment.key;
            labelText.setText(cachedInput);
            inputText.setVisibility(View.GONE);
            rootEditor.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            frm_audit_requiredcomment_add.updateCommentIcon(root, cachedInput);
            root.setOnClickListener(openEditorListener);
        }
        // Binding the picture and save bar last ensures both reflect the restored entry.
        bindPicture(pictureSection);
        updateSaveBar();
    }
    /**
     * Stores the entry as Base64 text in the same byte layout as the submit result. Nothing is
     * stored when requiredComment is null, as after an early finish in onCreate.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (requiredComment != null) {
            ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
            writer.writeVarString(requiredComment.key);
            CachedBitmap picture = requiredComment.value;
            writer.writeVarBytes(picture != null ? picture.toBytes() : null);
            byte[] outValue = writer.buffer.toByteArray();
            String encodedValue = null;
            // An empty buffer stores a null string.
            if (outValue != null && outValue.length > 0)
                encodedValue = Base64.encodeToString(outValue, Base64.DEFAULT);
            outState.putString("RequiredCommentSaveInstance", encodedValue);
        }
    }
}
