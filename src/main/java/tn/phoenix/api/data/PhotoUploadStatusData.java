/*
 * Holds the per-photo upload results that Gson parses into a list, one entry per photo.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PhotoUploadStatusData {
	public class PhotoUploadStatus {

		@Expose
		int isUploaded;
		@Expose
		String fbPhotoId;
		@Expose
		String photoId;

		public boolean isUploaded() {
			// Only the value 1 means uploaded; 0, 2 or a missing field all give false.
			return isUploaded == 1 ? true : false;
		}

		public String getFbPhotoId() {
			return fbPhotoId;
		}
	}

	/**
	 * Starts as an empty list, so a freshly constructed instance returns a list rather than null.
	 */
	@Expose
	private List<PhotoUploadStatus> uploadStatus = new ArrayList<PhotoUploadStatus>();

	public List<PhotoUploadStatus> getUploadStatus() {
		return uploadStatus;
	}

}
