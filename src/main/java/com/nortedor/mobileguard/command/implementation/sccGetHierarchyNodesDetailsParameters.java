/*
 * Immutable holder for the three values sccGetHierarchyNodesDetails writes in field order; ids is
 * kept as the given reference, so edits to that list before encoding change what is sent.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.List;

/**
 * Parameters of sccGetHierarchyNodesDetails, written in this order.
 */
public class sccGetHierarchyNodesDetailsParameters
{
    public final String hierarchyLevelID;
    public final List<String> ids;
    public final boolean filterByCheckPermission;

    public sccGetHierarchyNodesDetailsParameters(String hierarchyLevelID, List<String> ids, boolean filterByCheckPermission)
    {
        this.hierarchyLevelID = hierarchyLevelID;
        this.ids = ids;
        this.filterByCheckPermission = filterByCheckPermission;
    }
}
