package com.nortedor.mview.business.objectmodel;

import java.util.Date;

/**
 * Only a start and end date. Nothing here checks their order.
 */
public class PatrolBSE {
    /// <summary>
    /// Date et heure de début d'occurrence.
    /// </summary>
    public Date StartDate;

    /// <summary>
    /// Date et heure de fin d'occurrence.
    /// </summary>
    public Date EndDate;
}
