/*
 * Holds a row with a title, an optional subtitle and per-side flags for a 1dp outer margin.
 * Constructors that take a resource id translate the title first. The two-argument one also turns
 * on the bottom margin, which clearMargins can switch off again before binding. The holder hides
 * an empty subtitle and turns the flags into pixel margins on each bind.
 */
package app.listitems;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.TextView;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.sync.TranslationManager;

import androidx.recyclerview.widget.RecyclerView;

// --- Labeled item (title + subtitle) ---
public final class LabeledItem implements ListItem {
	public final String title;
	public final String subtitle;
	public final boolean flag;
	// left, top, right, bottom: whether a 1dp margin is applied on that side
	public final boolean[] margins = new boolean[4];

	public LabeledItem(String title, String subtitle, boolean flag) {
		this.title = title;
		this.subtitle = subtitle;
		this.flag = flag;
	}

	public LabeledItem(int titleResId, String subtitle) {
		this(TranslationManager.getTranslation(titleResId), subtitle, false);
		margins[3] = true;
	}

	public LabeledItem(int titleResId, String subtitle, boolean flag) {
		this(TranslationManager.getTranslation(titleResId), subtitle, flag);
	}

	/**
	 * Resets all four sides; it has to run before binding, since bind reads the array directly.
	 */
	public final void clearMargins() {
		boolean[] margins = this.margins;
		margins[0] = false;
		margins[1] = false;
		margins[2] = false;
		margins[3] = false;
	}

	public static final class LabeledHolder extends ItemAdapter.BaseViewHolder {
		public final TextView labelView;
		public final TextView valueView;
		public final int margin;

		public LabeledHolder(View v) {
			super(v);
			labelView = (TextView) v.findViewById(R.id.txt_title);
			valueView = (TextView) v.findViewById(R.id.txt_subtitle);
			// 1dp is converted to pixels once per holder; bind applies either this value or 0 to
			// each side.
			margin = (int) DeviceUtils.dpToPx(1f, root.getContext());
		}

		@Override
		public void bind(Object item) {
			LabeledItem labeledItem = (LabeledItem) item;
			labelView.setText(labeledItem.title);

			String sub = labeledItem.subtitle;
			valueView.setText(sub);
			valueView.setVisibility(StringUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);

			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) root.getLayoutParams();
			boolean[] margins = labeledItem.margins;
			int leftMargin = margins[0] ? margin : 0;
			int topMargin = margins[1] ? margin : 0;
			int rightMargin = margins[2] ? margin : 0;
			int bottomMargin = margins[3] ? margin : 0;
			lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		}
	}
}
