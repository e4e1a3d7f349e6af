/*
 * A list row holding a text key and a mutable checked flag. Its view holder shows the key's
 * logbook type name with a check mark and uses the key's icon resource as the marker's background.
 * Row taps go to a ClickHandler built with code 8 and the item.
 */
package app.listitems;

import com.nortedor.mpost.R;

import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.logbook.LogbookEvents;
import app.messages.ClickHandler;

import androidx.core.content.ContextCompat;

import android.view.View;
import android.widget.CheckedTextView;

public final class CheckableItem implements ListItem {
	public CheckableItem (String text) {
		// A null text becomes empty, so text is never null when it is passed to the type-name and
		// icon lookups.
		this.text = text != null ? text : "";
	}

	public final String text;
	public boolean checked;

	public static final class CheckableViewHolder extends ItemAdapter.BaseViewHolder {
		public final CheckedTextView label;
		public final View marker;

		public CheckableViewHolder (View view) {
			super(view);
			label = view.findViewById(R.id.checked_text);
			marker = view.findViewById(R.id.marker);
		}

		@Override
		public final void bind (Object listItem) {
			CheckableItem checkableItem = (CheckableItem) listItem;
			String type = LogbookEvents.getTypeName(checkableItem.text);
			label.setText(type);
			label.setChecked(checkableItem.checked);
			View root = this.root;
			LogbookUtils.tintIcon(ContextCompat.getDrawable(root.getContext(), LogbookEvents.getIconRes(checkableItem.text)), 0x00000000);
			int icon = LogbookEvents.getIconRes(checkableItem.text);
			marker.setBackgroundResource(icon);
			// A new handler is made on every bind, so a recycled row always carries the item it
			// currently shows.
			root.setOnClickListener(new ClickHandler(this, 8, listItem));
		}
	}
}
