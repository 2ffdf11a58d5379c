/*
 * Bundles a title, a value, an edit type and optional listeners for building an
 * EditableProfileItem, plus a default value set separately.
 */
package com.galbeto.sdk.model;

import android.view.View;

import com.galbeto.sdk.ui.widget.EditableProfileItem;

/**
 * Holds all data, needed for EditableProfileItem creation
 *
 */
public class EditableItem {
	public String title;
	public String value;
	public EditableProfileItem.EditType editType;
	public EditableProfileItem.OnEditFinishedListener editFinishListener;
	public View.OnClickListener externalEditClickListener;
	private String defaultValue;

	public EditableItem(String title, String value, EditableProfileItem.EditType editType) {
		// The shorter constructors delegate to the five-argument one, passing null for the
		// listeners they omit.
		this(title, value, editType, null, null);
	}

	public EditableItem(String title, String value, EditableProfileItem.EditType editType,
			EditableProfileItem.OnEditFinishedListener editFinishListener) {
		this(title, value, editType, editFinishListener, null);
	}

	public EditableItem(String title, String value, EditableProfileItem.EditType editType,
			View.OnClickListener externalClickListener) {
		this(title, value, editType, null, externalClickListener);
	}

	/**
	 * Fields are public and assigned as given, without checks.
	 */
	public EditableItem(String title, String value, EditableProfileItem.EditType editType,
			EditableProfileItem.OnEditFinishedListener editFinishListener,
			View.OnClickListener externalClickListener) {
		this.title = title;
		this.value = value;
		this.editType = editType;
		this.editFinishListener = editFinishListener;
		this.externalEditClickListener = externalClickListener;
	}
	
	/**
	 * No constructor sets defaultValue, so getDefaultValue returns null until this is called.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
}
