/*
 * Shows the certified message named by the "CertifiedMessageID" extra and collects a yes or no
 * answer with optional text. Picking yes or no reveals the answer and reason panels. Send then
 * queues a CertifiedMessageAnswerQAE for upload, cancels the certified-message notification,
 * deletes the local record and finishes. A blank id or a missing record also cancels the
 * notification and closes the screen, and this is checked again on each resume.
 */
package com.nortedor.mpost.ui2;

import app.model4.CertifiedMessage;

import app.model4.Session;

import app.sync.SessionManager;

import app.db.DatabaseManager;

import app.db.KeyedRecord;

import app.util.StringUtils;

import app.util.TagIndexer;

import app.util.DeviceUtils;

import app.bus.MPostHelper;

import app.ids.StringIds;

import app.listeners.StatusBarActivity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.CertifiedMessageAnswerQAE;

public class frm_certifiedmessage extends StatusBarActivity 
{
	public View answerPanel; 
	public View sendButton; 
	public View reasonPanel; 
	public EditText answerEdit;
	public View yesButton; 
	public View noButton; 
	public TextView messageText; 
	public CertifiedMessage message; 

	/**
	 * At most one of these flags is true; until one is set, the send button does nothing.
	 */
	public boolean yesSelected; 
	public boolean noSelected; 

	/**
	 * Returns false after cancelling the notification and finishing, so callers must not touch
	 * message when it returns false.
	 */
	public final boolean loadMessage()
	{
		String id = savedExtras.getString("CertifiedMessageID"); 
		CertifiedMessage message = !StringUtils.isBlank(id) 
				? DatabaseManager.findById(this, CertifiedMessage.class, id)
				: null;

		this.message = message; 
		if(message == null)
		{
			NotificationManager atts = (NotificationManager) 
					getSystemService(NOTIFICATION_SERVICE);

			// Uses the same tag as the send handler, so both paths cancel the same notification.
			int tag = TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.CERTIFIEDMESSAGE"); 
			atts.cancel(tag); 
			finish();
			return false;
		}

		return true;
	}

	public final void updateSelection()
	{
		yesButton.setSelected(yesSelected);
		noButton.setSelected(noSelected);

		boolean hasAnswer = yesSelected || noSelected; 

		// Both panels stay hidden until an answer is picked.
		reasonPanel.setVisibility(hasAnswer 
				? View.VISIBLE : View.GONE);

		answerPanel.setVisibility(hasAnswer 
				? View.VISIBLE : View.GONE);
	}

	@Override public final void onCreate(Bundle savedInstanceState) 
    {
		setContentView(R.layout.frm_certifiedmessage);
        super.onCreate(savedInstanceState);
        
        int titleId = StringIds.mpost_certifiedmessage_title;
        setStatusResource(titleId);
        hideActionButton();

        featureFlags.reset();
        
        answerPanel = findViewById(R.id.answer_panel);
        sendButton = findViewById(R.id.send);

        messageText = (TextView) findViewById(R.id.message);
        reasonPanel = findViewById(R.id.no_answer_panel);
        answerEdit = (EditText) findViewById(R.id.answer);
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        sendButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override public void onClick(View v) 
			{
				if(yesSelected || noSelected)
				{
					Session session = SessionManager.getSession();
					String userId = session != null ? session.userId : null;

					// Yes is sent as 1 and no as 0.
					int answer = yesSelected ? 1 : 0;

					String signature = answerEdit.getText().toString(); 

					KeyedRecord rec = message; 
					String msg_id_str = rec.key; 
					long msg_id_long = 0; 

					// A non-numeric key leaves messageId at 0 instead of throwing.
					try { msg_id_long = Long.valueOf(msg_id_str); }
					catch(NumberFormatException e) {}

					frm_certifiedmessage activity = frm_certifiedmessage.this;

					int kflags = StringUtils.hashKey(StringUtils.extractKey(activity)); 

					CertifiedMessageAnswerQAE action = new CertifiedMessageAnswerQAE(0); 
					action.messageId = msg_id_long; 
					action.answerCode = answer; 
					action.answerText = signature; 
					action.userId = userId; 
					action.answerFlag = kflags; 

					MPostHelper.requestUpload(action);
					NotificationManager atts = (NotificationManager) 
							getSystemService(NOTIFICATION_SERVICE);

					int tag = TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.CERTIFIEDMESSAGE"); 
					atts.cancel(tag); 

					// Deleting the record means a later loadMessage finds nothing and closes the
					// screen.
					DatabaseManager.deleteRecord(activity, message);
					finish();

					// The clicked view supplies the window token used to hide the keyboard.
					DeviceUtils.hideKeyboard(activity, v);
				}
			}
		});

        yesButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override public void onClick(View v) 
			{
				yesSelected = true; 
				noSelected = false; 
				updateSelection(); 
			}
		});

        noButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override public void onClick(View v) 
			{
				noSelected = true; 
				yesSelected = false; 
				updateSelection(); 
			}
		});

        boolean loaded = loadMessage(); 
        // When loading fails the activity is already finishing, so the text and selection are
        // filled only on success.
        if(loaded)
        {
        	messageText.setText(message.message); 
        	updateSelection();
        }
	}

	/**
	 * With back ignored, the screen closes only by sending an answer or by the message
	 * disappearing.
	 */
	@Override public final void onBackPressed() 
	{
		// Back navigation is disabled
	}
	
	@Override public final void onResume() 
	{
		super.onResume();
		// The return value is ignored here because loadMessage already finishes the activity when
		// the record is gone, for example after it was deleted while paused.
		loadMessage();
	}
}
