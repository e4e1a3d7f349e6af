/*
 * A list row for a MaterialItem that shows its name, its comment and a thumb icon chosen from its
 * state string. The holder resolves three colors and one badge drawable when it is created. Each
 * bind retints that drawable by rating group and sets it as the icon's background.
 */
package app.listitems;

import com.nortedor.mpost.R;

import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.model3.MaterialItem;

import androidx.core.content.ContextCompat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RatingItem implements ListItem {
	public RatingItem (MaterialItem materialItem) {
		title = materialItem.name;
		subtitle = materialItem.comment;
		rating = materialItem.state;
	}

	public final String title;
	public final String subtitle;
	public final String rating;

	public static final class RatingViewHolder extends ItemAdapter.BaseViewHolder {
		public final TextView titleView;
		public final TextView subtitleView;
		public final ImageView iconView;
		public final int positiveColor;
		public final int averageColor;
		public final int negativeColor;
		/**
		 * One drawable per holder that is retinted on every bind and sits behind the thumb image.
		 */
		public final Drawable defaultIcon;

		public RatingViewHolder (View view) {
			super(view);
			titleView = view.findViewById(R.id.rating_title);
			subtitleView = view.findViewById(R.id.rating_subtitle);
			iconView = view.findViewById(R.id.action_icon2);
			positiveColor = ContextCompat.getColor(root.getContext(), R.color.pfs_green);
			averageColor = ContextCompat.getColor(root.getContext(), R.color.pfs_red_light);
			negativeColor = ContextCompat.getColor(root.getContext(), R.color.pfs_red);
			defaultIcon = ContextCompat.getDrawable(root.getContext(), R.drawable.ic_photo_camera);
		}

		@Override
		public final void bind (Object listItem) {
			RatingItem ratingItem = (RatingItem) listItem;
			titleView.setText(ratingItem.title);
			subtitleView.setText(ratingItem.subtitle);
			String rating = ratingItem.rating;
			// Ratings fall into three groups. VeryGood and Good give a thumb up in green; Bad,
			// OutOfOrder and Absent give a thumb down in red; Average gives a middle thumb in
			// light red. A switch on a null String throws NullPointerException.
			switch (rating) {
				case "VeryGood":
				case "Good":
					iconView.setImageResource(R.drawable.ic_thumb_up);
					LogbookUtils.tintIcon(defaultIcon, positiveColor);
					break;
				case "Bad":
				case "OutOfOrder":
				case "Absent":
					iconView.setImageResource(R.drawable.ic_thumb_down);
					LogbookUtils.tintIcon(defaultIcon, negativeColor);
					break;
				case "Average":
					iconView.setImageResource(R.drawable.ic_thumb_middle);
					LogbookUtils.tintIcon(defaultIcon, averageColor);
					break;
				default:
					// Any other rating shows no badge, not the one of the previous bind.
					iconView.setImageDrawable(null);
					iconView.setBackground(null);
					return;
			}
			// Reached only by the three matched groups, because the default branch returns before
			// this line.
			iconView.setBackground(defaultIcon);
		}
	}
}
