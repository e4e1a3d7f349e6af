/*
 * The kinds of form field. EventFieldBSE maps stored type strings onto these names exactly and
 * falls back to Label for any unknown or missing string.
 */
package com.nortedor.mpost.business.dom;

public enum EventFieldType {
	
	Radio3,
	PredefinedList,
	CustomList,
	Signature,
	Radio2,
	Characters,
	Text,
	Number,
	Boolean,
	Time,
	Date,
	Label,
	ImageCanvas,
	GPS,
	Picture,
	EmailForNotification,
	Barcode
}
