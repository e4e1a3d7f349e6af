/*
 * Drives a box of four filter indicators (all, green, yellow, red). bind shows or hides the box
 * from the model, copies each filter's label, count and active flag, and attaches one shared click
 * handler. A click on an inactive filter deactivates all four, activates the clicked one, records
 * the colour in the model and reports it to the FilterChangedListener.
 */
package com.nortedor.mpost.ui2.campaign.widget;

import android.view.View;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;
import com.nortedor.widget.FilterIndicator;

public class FilterBoxViewHolder extends ListItemView2<FilterBoxModel> {

    private FilterChangedListener filterChangedListener;
    private FilterIndicator allFilter;
    private FilterIndicator greenFilter;
    private FilterIndicator yellowFilter;
    private FilterIndicator redFilter;

    public FilterBoxViewHolder(View view, FilterChangedListener filterChangedListener) {
        super(view);

        this.allFilter = view.findViewById(R.id.all_filter);
        this.greenFilter = view.findViewById(R.id.green_filter);
        this.yellowFilter = view.findViewById(R.id.yellow_filter);
        this.redFilter = view.findViewById(R.id.red_filter);

        this.filterChangedListener = filterChangedListener;

        // Until the first bind, the box is hidden and the all filter is marked active.
        this.allFilter.setActive(true);
        view.setVisibility(View.GONE);
    }

    @Override
    public void bind(final FilterBoxModel model) {
        // A null model, or one whose showFilterBox is false, hides the whole box.
        if(model != null) {
            if(model.isShowFilterBox()) {
                view.setVisibility(View.VISIBLE);

                // One handler serves all four indicators and casts the clicked view to
                // FilterIndicator, so it must only be attached to those.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FilterIndicator filter = (FilterIndicator) view;
                        // A click on the filter that is already active changes nothing and sends
                        // no callback.
                        if(!filter.active) {
                            FilterBoxModel.FilterColor color = getFilter(view.getId());
                            // Resetting before activating leaves only the clicked indicator
                            // active.
                            resetFilters();
                            filter.setActive(true);
                            // The model is updated before the listener runs, so the listener finds
                            // the new choice already stored.
                            model.setActiveFilter(color);

                            filterChangedListener.onFilterChanged(color);
                        }
                    }
                };

                bindFilter(
                        allFilter,
                        model.getAllFilterLabel(),
                        model.getAllFilterCount(),
                        model.isAllFilterActive(),
                        onClickListener);
                bindFilter(
                        greenFilter,
                        model.getGreenFilterLabel(),
                        model.getGreenFilterCount(),
                        model.isGreenFilterActive(),
                        onClickListener);
                bindFilter(
                        yellowFilter,
                        model.getYellowFilterLabel(),
                        model.getYellowFilterCount(),
                        model.isYellowFilterActive(),
                        onClickListener);
                bindFilter(
                        redFilter,
                        model.getRedFilterLabel(),
                        model.getRedFilterCount(),
                        model.isRedFilterActive(),
                        onClickListener);
            } else {
                hide();
            }
        } else {
            hide();
        }
    }

    /**
     * Sets the label, count and active state, and replaces any earlier click listener on that
     * indicator.
     */
    private void bindFilter(FilterIndicator filter,
                            String label,
                            int count,
                            boolean active,
                            View.OnClickListener onClickListener) {
        filter.setLabel(label);
        filter.setValue(count);
        filter.setActive(active);
        filter.setOnClickListener(onClickListener);
    }

    /**
     * Compares the id with each colour indicator; any other id, including the all filter's, falls
     * back to FILTER_ALL.
     */
    private FilterBoxModel.FilterColor getFilter(int viewId) {
        FilterBoxModel.FilterColor filter =  FilterBoxModel.FilterColor.FILTER_ALL;

        if (greenFilter.getId() == viewId) {
            filter = FilterBoxModel.FilterColor.FILTER_GREEN;
        } else if (yellowFilter.getId() == viewId) {
            filter = FilterBoxModel.FilterColor.FILTER_YELLOW;
        } else if (redFilter.getId() == viewId) {
            filter = FilterBoxModel.FilterColor.FILTER_RED;
        }
        return filter;
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every indicator without telling the model or the listener.
     */
    public void resetFilters() {
        allFilter.setActive(false);
        greenFilter.setActive(false);
        yellowFilter.setActive(false);
        redFilter.setActive(false);
    }

    /**
     * Receives the newly chosen colour after the model has been updated.
     */
    public interface FilterChangedListener {
        void onFilterChanged(FilterBoxModel.FilterColor filter);
    }
}
