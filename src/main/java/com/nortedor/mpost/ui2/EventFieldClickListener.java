/*
 * Forwards clicks on event-field list rows to the adapter's onItemClick, passing the clicked row
 * view so the adapter can read that row's tag.
 */
package com.nortedor.mpost.ui2;

import android.view.View;

public final class EventFieldClickListener
implements View.OnClickListener {

  private final com.nortedor.mpost.ui2.frm_event_field_list.EventFieldAdapter adapter;

  public EventFieldClickListener(com.nortedor.mpost.ui2.frm_event_field_list.EventFieldAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    this.adapter.onItemClick(view);
  }
}
