/*
 * Holds the identifier list and flag that sccGetHierarchyLevelsDetails writes; the list reference
 * is stored as passed, not copied, so changes made to it before encoding show up in the request.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.List;

/**
 * Parameters of sccGetHierarchyLevelsDetails, written in this order.
 */
public class sccGetHierarchyLevelsDetailsParameters
{
    public final List<String> ids;
    public final boolean filterByCheckPermission;

    public sccGetHierarchyLevelsDetailsParameters(List<String> ids, boolean filterByCheckPermission)
    {
        this.ids = ids;
        this.filterByCheckPermission = filterByCheckPermission;
    }
}
