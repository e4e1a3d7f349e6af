/*
 * Contract for a form field that reports whether it must be filled in and whether it is.
 */
package com.nortedor.mpost.ui2.campaign.tools;

public interface FormFieldFieldViewModel {

    public abstract boolean isRequired();

    public abstract boolean isComplete();
}
