/*
 * Lets a type expose its identifier as a string.
 */
package com.nortedor.mpost.business;

public interface IStringIdentified {

	String getStringID();

}
