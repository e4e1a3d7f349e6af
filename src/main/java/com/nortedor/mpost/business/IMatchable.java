/*
 * Lets a type report whether it matches a filter string.
 */
package com.nortedor.mpost.business;

public interface IMatchable {

	boolean match(String filter);

}
