package com.nortedor.mview.business;

/**
 * Adapter view type codes. Keep them contiguous from 0.
 */
public class RowType
{
    //region --| Attributes |--

    //ADAPTER VIEW TYPES
    public static final int DATE_SEPARATOR = 0;
    public static final int LOG_ENTRY = 1;
    public static final int LOADING_MARK = 2;

    //endregion

    //region --| Constructors |--

    private RowType()
    {

    }

    //endregion
}
