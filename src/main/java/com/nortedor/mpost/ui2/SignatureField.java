/*
 * Describes the signature row for ItemAdapter. Its key selects the row's display state, and
 * isEmpty decides whether the row counts as filled.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import app.model4.NonCompliance;
import app.util.StringUtils;

public final class SignatureField implements ItemAdapter.SignatureItem
{
	public final ItemAdapter adapter;

	public SignatureField(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final String getRecordKey()
	{
		return "signatureField";
	}

	/**
	 * A refusal counts as filled: empty means there is no record, or the refuse flag equals
	 * NO_FLAG and the signature holds no image data.
	 */
	public final boolean isEmpty()
	{
		return (adapter.record == null)
			|| ((((NonCompliance) adapter.record.entity).officerRefuseToSign == frm_noncompliance_main.NO_FLAG)
				&& (StringUtils.isEmpty(adapter.record.getSignature().getImageData())));
	}
}
