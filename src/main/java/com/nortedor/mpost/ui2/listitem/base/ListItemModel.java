/*
 * Common base type for list row models, with no members of its own.
 */
package com.nortedor.mpost.ui2.listitem.base;

public abstract class ListItemModel {
}
