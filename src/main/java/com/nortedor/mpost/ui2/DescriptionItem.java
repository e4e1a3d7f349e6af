package com.nortedor.mpost.ui2;

/**
 * Fixed key shared with selectedKey for description editing. FieldRow is an inner class, hence
 * adapter.super().
 */
public final class DescriptionItem extends com.nortedor.mpost.ui2.FieldCheckAdapter.FieldRow {
  public final com.nortedor.mpost.ui2.FieldCheckAdapter adapter;

  public DescriptionItem(com.nortedor.mpost.ui2.FieldCheckAdapter adapter) {
    adapter.super();
    this.adapter = adapter;
  }

  @Override public final String getLabel3() {
    return "descriptionField";
  }
}
