/*
 * Holds one ActivitySettingsData switch for each of five activity events, mapped to the JSON keys
 * given by @SerializedName. Every field starts as a fresh settings object, so a new instance
 * reports every event enabled until Gson or a caller changes it. clone builds a deep copy and
 * equals compares all five settings by value, so a caller can edit a copy and test it against the
 * original.
 */
package tn.phoenix.api.data.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivityData implements Cloneable{

    /**
     * The JSON keys contain spaces and differ from the Java names; Gson matches the annotated
     * string, so renaming the field is harmless but changing the string breaks parsing.
     */
    @Expose
    @SerializedName("New message")
    private ActivitySettingsData newMessage = new ActivitySettingsData();
    @Expose
    @SerializedName("New wink")
    private ActivitySettingsData newWink = new ActivitySettingsData();
    @Expose
    @SerializedName("New browse")
    private ActivitySettingsData newBrowse = new ActivitySettingsData();
    @Expose
    @SerializedName("Ask for photo")
    private ActivitySettingsData askForPhoto = new ActivitySettingsData();
    @Expose
    @SerializedName("Ask for photoUploaded")
    private ActivitySettingsData askForPhotoUploaded = new ActivitySettingsData();

    public ActivitySettingsData getNewWinkSettings() { return newWink; }

    public ActivitySettingsData getNewMessageSettings() { return newMessage; }

    public ActivitySettingsData getNewBrowseSettings() { return newBrowse; }

    public ActivitySettingsData getAskForPhotoSettings() { return askForPhoto; }

    public ActivitySettingsData getAskForPhotoUploaded() { return askForPhotoUploaded; }

    @Override
    public ActivityData clone() {
        ActivityData newClone = new ActivityData();
        newClone.newMessage = newMessage.clone();
        newClone.newWink = newWink.clone();
        newClone.newBrowse = newBrowse.clone();
        newClone.askForPhoto = askForPhoto.clone();
        newClone.askForPhotoUploaded = askForPhotoUploaded.clone();

        return newClone;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = o == this;

        if (!res) {
            if (!(o instanceof ActivityData)) {
                res = false;
            } else {
                ActivityData other = (ActivityData) o;
                res = newMessage.equals(other.newMessage)
                        && newBrowse.equals(other.newBrowse)
                        && askForPhoto.equals(other.askForPhoto)
                        && askForPhotoUploaded.equals(other.askForPhotoUploaded)
                        && newWink.equals(other.newWink);
            }
        }

        return res;

    }
}
