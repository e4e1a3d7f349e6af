/*
 * The single row object for the description, keyed by the fixed string that selectedKey and
 * selectedItems use for it.
 */
package com.nortedor.mpost.ui2;

public final class DescriptionItem extends com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.FieldRow {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public DescriptionItem(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    // FieldRow is an inner class of the adapter, so its outer instance is passed explicitly.
    adapter.super();
    this.adapter = adapter;
  }

  @Override public final String getRecordKey() {
    return "descriptionField";
  }
}
