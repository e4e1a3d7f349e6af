/*
 * Holds the six text values that describe one identified tag and binds them into a list row
 * through the nested view holder. The holder looks up a label view and a value view for each value
 * once, when it is built. bind then shows each pair when its value is non-empty and hides both
 * otherwise, so a row lists only the details that were found.
 */
package com.nortedor.mpost.ui2.identifytag;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

/**
 * One row of tag details. Its fields are public and read directly by the holder's bind.
 */
public class TagInfoItem implements ListItem {

    public String name;
    public String type;
    public String description;
    public String guardroom;
    public String site;
    public String objectName;

    /**
     * The parameter order differs from the field order: the linked object name comes fourth,
     * before guardroom and site, so callers must pass values in this order or they land in the
     * wrong rows.
     */
    public TagInfoItem(String name, String tagType, String description, String linkedObjectName, String guardroom, String site) {
        this.name = name;
        this.objectName = linkedObjectName;
        this.type = tagType;
        this.description = description;
        this.guardroom = guardroom;
        this.site = site;
    }

    public static class TagInfoViewHolder extends MPostRecyclerViewAdapter.ViewHolder<TagInfoItem> {

        private final TextView tagNameText;
        private final TextView tagDescriptionText;
        private final TextView tagTypeText;
        private final TextView linkedObjectNameText;
        private final TextView guardroomText;
        private final TextView siteText;

        private final View nameLabel;
        private final View descriptionLabel;
        private final View typeLabel;
        private final View linkedObjectLabel;
        private final View guardroomLabel;
        private final View siteLabel;

        /**
         * The label and value views are resolved once here and kept, so bind only changes text and
         * visibility each time the row is reused.
         */
        public TagInfoViewHolder(View itemView) {
            super(itemView);

            tagNameText = itemView.findViewById(R.id.tag_name_text);
            tagDescriptionText = itemView.findViewById(R.id.description_text);
            tagTypeText = itemView.findViewById(R.id.tag_type_text);
            linkedObjectNameText = itemView.findViewById(R.id.linked_object_text);
            guardroomText = itemView.findViewById(R.id.tag_guardroom_text);
            siteText = itemView.findViewById(R.id.tag_site_text);

            nameLabel = itemView.findViewById(R.id.tag_name_label);
            descriptionLabel = itemView.findViewById(R.id.tag_description_label);
            typeLabel = itemView.findViewById(R.id.tag_type_label);
            linkedObjectLabel = itemView.findViewById(R.id.tag_linked_object_label);
            guardroomLabel = itemView.findViewById(R.id.tag_guardroom_label);
            siteLabel = itemView.findViewById(R.id.tag_site_label);
        }

        @Override
        public void bind(TagInfoItem item) {

            if (!Tools.Strings.isEmpty(item.name)) {
                nameLabel.setVisibility(View.VISIBLE);
                tagNameText.setText(item.name);
                tagNameText.setVisibility(View.VISIBLE);
            } else {
                // When hidden, the old text stays in the view, but the show branch replaces it
                // before the view becomes visible again.
                nameLabel.setVisibility(View.GONE);
                tagNameText.setVisibility(View.GONE);
            }

            if (!Tools.Strings.isEmpty(item.description)) {
                descriptionLabel.setVisibility(View.VISIBLE);
                tagDescriptionText.setText(item.description);
                tagDescriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionLabel.setVisibility(View.GONE);
                tagDescriptionText.setVisibility(View.GONE);
            }

            if (!Tools.Strings.isEmpty(item.type)) {
                typeLabel.setVisibility(View.VISIBLE);
                tagTypeText.setText(item.type);
                tagTypeText.setVisibility(View.VISIBLE);
            } else {
                typeLabel.setVisibility(View.GONE);
                tagTypeText.setVisibility(View.GONE);
            }

            if (!Tools.Strings.isEmpty(item.objectName)) {
                linkedObjectNameText.setText(item.objectName);
                linkedObjectNameText.setVisibility(View.VISIBLE);
                linkedObjectLabel.setVisibility(View.VISIBLE);
            } else {
                linkedObjectNameText.setVisibility(View.GONE);
                linkedObjectLabel.setVisibility(View.GONE);
            }

            if (!Tools.Strings.isEmpty(item.guardroom)) {
                guardroomText.setText(item.guardroom);
                guardroomText.setVisibility(View.VISIBLE);
                guardroomLabel.setVisibility(View.VISIBLE);
            } else {
                guardroomText.setVisibility(View.GONE);
                guardroomLabel.setVisibility(View.GONE);
            }

            // Tags found offline by the view model carry an empty string as their site.
            if (!Tools.Strings.isEmpty(item.site)) {
                siteText.setText(item.site);
                siteText.setVisibility(View.VISIBLE);
                siteLabel.setVisibility(View.VISIBLE);
            } else {
                siteText.setVisibility(View.GONE);
                siteLabel.setVisibility(View.GONE);
            }

        }
    }

}
