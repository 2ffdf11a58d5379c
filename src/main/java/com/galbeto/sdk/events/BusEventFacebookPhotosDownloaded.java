/*
 * Event carrying a list of downloaded Facebook photos; the list reference passed in is kept and
 * returned unchanged.
 */
package com.galbeto.sdk.events;

import com.galbeto.sdk.model.FacebookPhoto;

import java.util.List;

public class BusEventFacebookPhotosDownloaded {

	private List<FacebookPhoto> photosList;

	public BusEventFacebookPhotosDownloaded(List<FacebookPhoto> photosList) {
		this.photosList = photosList;
	}

	public List<FacebookPhoto> getPhotosList() {
		return photosList;
	}

}
