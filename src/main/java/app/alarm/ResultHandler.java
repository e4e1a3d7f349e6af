/*
 * Routes several unrelated callbacks through one object chosen by type and target. As a LiveData
 * Observer it shows a bitmap, a toast, a swipe action or a mail on the read screen. As a
 * CompletionListener it handles the outcome of an AlarmSender's pending call. As an
 * OnCommitContentListener it passes content from an input method to a View. Each entry point casts
 * target to the type it needs.
 */
package app.alarm;

import androidx.core.view.inputmethod.InputConnectionCompat;
import app.model2.MailFolder;
import app.model4.Mail;
import app.sync.FormSyncHelper;
import android.app.Activity;

import com.nortedor.mpost.ui2.ListFilter;
import com.nortedor.mpost.ui2.messaging.frm_messages_read;
import com.nortedor.widget.SwipeRevealLayout;

import net.dralafen.core.CompletionListener;
import net.dralafen.core.PendingCall;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.lifecycle.Observer;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One handler for several callback interfaces. The target must suit the method used: an ImageView
 * for onChanged type 4, an Activity for type 5, a MessageItem for type 7 and a
 * frm_messages_read otherwise. run needs an AlarmSender and onCommitContent a View. A mismatch
 * fails with ClassCastException at the cast.
 */
public final class ResultHandler implements CompletionListener, ListFilter.FilterListener, InputConnectionCompat.OnCommitContentListener, Observer, SwipeRevealLayout.SwipeListener {
   /**
    * Chooses the onChanged branch; run and onCommitContent ignore it.
    */
   public final int type;
   public final Object target;

   public ResultHandler(int type, Object target) {
      this.type = type;
      this.target = target;
   }

   @Override
   public void onChanged(Object value) {
      // Starts true and is cleared for mail that was not received, is deleted, or is opened as a
      // sent message.
      boolean canReply = true;
      Object target = this.target;
      switch(this.type) {
      case 4:
         ((ImageView)target).setImageBitmap((Bitmap)value);
         return;
      case 5: {
         String message = (String)value;
         Toast.makeText((Activity)target, message, Toast.LENGTH_LONG).show();
         return;
      }
      case 7:
         // A message row was swiped open (SwipeRevealLayout.SwipeListener).
         ((ui.list.MessageItem)target).onSwipeListener.run();
         return;
      default: {
         MailFolder folder = (MailFolder)value;
         frm_messages_read activity = (frm_messages_read)target;
         // A null folder closes the read screen.
         if(folder != null) {
            TextView subjectView = activity.subjectView;
            Mail mail = folder.source;
            subjectView.setText(mail.subject);
            // The row shows only for replied mail that is not opened as a sent message.
            activity.senderRow.setVisibility(mail.replied && !activity.sentMessageFlag ? View.VISIBLE : View.GONE);
            boolean canWrite = FormSyncHelper.hasRight("MESSAGE_WRITE");
            // For example, received, not deleted, not opened as sent, but without MESSAGE_WRITE:
            // canReply stays true and the last branch is taken.
            if(!mail.received || mail.deleted || activity.sentMessageFlag) {
               canReply = false;
            }

            // Both reply and write allowed: every action row and button is shown.
            if(canReply && canWrite) {
               activity.recipientsRow.setVisibility(View.VISIBLE);
               activity.replyAllButton.setVisibility(View.VISIBLE);
               activity.attachmentsRow.setVisibility(View.VISIBLE);
               activity.replyButton.setVisibility(View.VISIBLE);
               activity.bodyRow.setVisibility(View.VISIBLE);
               activity.deleteButton.setVisibility(View.VISIBLE);
               activity.dateRow.setVisibility(View.VISIBLE);
               activity.forwardButton.setVisibility(View.VISIBLE);
            } else if(!canReply) {
               activity.recipientsRow.setVisibility(View.GONE);
               activity.replyAllButton.setVisibility(View.GONE);
               activity.attachmentsRow.setVisibility(View.GONE);
               activity.replyButton.setVisibility(View.GONE);
               View bodyRow = activity.bodyRow;
               if(canWrite) {
                  bodyRow.setVisibility(View.VISIBLE);
                  activity.forwardButton.setVisibility(View.VISIBLE);
               } else {
                  bodyRow.setVisibility(View.GONE);
                  activity.forwardButton.setVisibility(View.GONE);
               }

               activity.dateRow.setVisibility(View.GONE);
               activity.deleteButton.setVisibility(View.GONE);
            } else {
               activity.recipientsRow.setVisibility(View.GONE);
               activity.replyAllButton.setVisibility(View.GONE);
               activity.attachmentsRow.setVisibility(View.GONE);
               activity.replyButton.setVisibility(View.GONE);
               activity.bodyRow.setVisibility(View.VISIBLE);
               activity.forwardButton.setVisibility(View.GONE);
               activity.dateRow.setVisibility(View.GONE);
               activity.deleteButton.setVisibility(View.VISIBLE);
            }

            // The header is bound whichever branch was taken, with the received flag passed along.
            activity.headerHolder.bind(activity, folder, mail.received);
            // Important mail gets its own subject colour and shows the details row.
            if(mail.important) {
               activity.subjectView.setTextColor(activity.getResources().getColor(2131034989));
               activity.detailsRow.setVisibility(View.VISIBLE);
            } else {
               activity.subjectView.setTextColor(activity.getResources().getColor(2131034979));
               activity.detailsRow.setVisibility(View.GONE);
            }
         } else {
            activity.finish();
         }
         return;
      }
      }
   }

   /**
    * Runs when the sender's pending call finishes. On failure it sends the alarm SMS once and
    * schedules a retry. On success it marks the alarm valid and wakes the sender, so its loop
    * ends without sitting out the 500 ms pause.
    */
   @Override
   public void run() {
      AlarmSender sender = (AlarmSender)this.target;
      // A null request means there is nothing left to handle, e.g. after run has ended and cleared
      // it.
      PendingCall request = sender.request;
      if(request != null) {
         if(!request.success) {
            // The SMS goes out at most once until a failed send or a failing receiver result
            // clears sent, and never after cancel.
            if(!sender.cancelled && !sender.sent) {
               try {
                  sender.sendAlarmSms();
               } catch (Exception e) {
                  // Clearing sent lets the next failed call try the SMS again.
                  sender.sent = false;
                  Log.e("ResultHandler", "Sending the alarm SMS failed", e);
               }
            }

            // retry the request after ten seconds
            sender.deadline = System.currentTimeMillis() + 10000L;
         } else {
            sender.alarm.valid = true;
            Thread thread = sender.thread;
            // Notifying only a waiting thread matches AlarmSender.stop; a running loop sees valid
            // at its next check.
            if(thread != null && thread.isAlive() && thread.getState() == Thread.State.TIMED_WAITING) {
               synchronized(thread) {
                  thread.notify();
               }
            }
         }

         // Clearing the request lets the loop build the next call once the deadline passes.
         sender.request = null;
      }
   }

   public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
      int sdkInt = Build.VERSION.SDK_INT;
      boolean handled = false;
      // On API 25 and later, a read-URI grant must be requested before the content URI is used.
      if(sdkInt >= Build.VERSION_CODES.N_MR1 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
         try {
            inputContentInfo.requestPermission();
         } catch (Exception e) {
            Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
            // If the permission request throws, the content is not passed on and false is
            // returned.
            return handled;
         }

         Parcelable parcelable = (Parcelable)inputContentInfo.unwrap();
         if(opts == null) {
            opts = new Bundle();
         } else {
            // Copies the caller's bundle so the added extra does not change it.
            opts = new Bundle(opts);
         }

         opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
      }

      ClipData clip = new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri()));
      ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
      builder.setLinkUri(inputContentInfo.getLinkUri());
      builder.setExtras(opts);
      ContentInfoCompat payload = builder.build();
      // performReceiveContent returns the part that was not consumed, so null means the view took
      // everything and the commit counts as handled.
      if(ViewCompat.performReceiveContent((View)this.target, payload) == null) {
         handled = true;
      }

      return handled;
   }
}
