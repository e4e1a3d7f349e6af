/*
 * Holds the views of one mail message and fills them from a MailFolder entry. The constructor
 * looks up the views by resource id and builds two formats in the default locale. bind renders the
 * body in a WebView and then sets the sender, the recipients and the time.
 */
package app.ui2;

import app.model2.MailFolder;
import app.model4.Mail;
import app.sync.TranslationManager;
import app.util.ServiceLocator;
import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class MessageViewHolder {
	public final TextView recipientView, timeView, senderView;
	public final ImageView avatarView;
	public final WebView webView;
	public final java.text.SimpleDateFormat dateFormat, timeFormat;

	public MessageViewHolder(View view) {
		webView = view.findViewById(2131231677);
		timeView = view.findViewById(2131232145);
		senderView = view.findViewById(2131232144);
		recipientView = view.findViewById(2131232000);
		view.findViewById(2131230865);
		avatarView = view.findViewById(2131232227);
		view.findViewById(2131230866);
		dateFormat = new java.text.SimpleDateFormat("MM/dd/yy", java.util.Locale.getDefault());
		timeFormat = new java.text.SimpleDateFormat("h:mm a", java.util.Locale.getDefault());
	}
	
	public final void bind(Context context, MailFolder dataItem, boolean sent) {
		Mail message = dataItem.source;
		String html =
			String.format("<html><body style=\"background-color:#FFFFFF; color:#000000\"><div>%1$s</div></body></html>", message.body);
		// Relative links in the body resolve against the ServerHost value read from persistent
		// config.
		String host = ServiceLocator.persistentConfig.readString(context, "ServerHost");
		webView.getSettings().setBuiltInZoomControls(false);
		webView.loadDataWithBaseURL(host, html, "text/html", "UTF-8", null);
		if (dataItem.getForm() != null) {
			String fromName = MessageUtils.getMailUserName(dataItem.getForm());
			senderView.setText(fromName);
			// The sender and avatar change only when getForm is non-null. Sent mail picks one of
			// two images by the starred flag, and anything else hides the avatar.
			if (sent) {
				avatarView.setImageResource(message.starred ? 2131165670 : 2131165672);
			} else {
				avatarView.setVisibility(View.GONE);
			}
		}
		String to = TranslationManager.getFormattedTranslation(app.ids.StringIds.mpost_messages_receiver_to, MessageUtils.getRecipientNames(dataItem.getMails()));
		recipientView.setText(to);
		// Messages from today show only the time, such as "2:05 PM" in an English locale. Older
		// ones show the month, day and two-digit year.
		boolean today = android.text.format.DateUtils.isToday(message.createDate.getTime());
		timeView.setText((today ? timeFormat : dateFormat).format(message.createDate));
	}
}
