/*
 * Passes a User holding a VCard through an Android Parcel and reads it back, checking that the
 * card's data survives the trip. One test fills most of the card, including a map location, a
 * photo, an about property and a looking-for block parsed from JSON. The other sends an empty card
 * and checks what unset fields turn into. Configuring a plain Application keeps the app's own
 * start-up out of these model tests.
 */
package com.galbeto.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.galbeto.sdk.util.GsonUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.Profile;

/**
 * A User travels between screens as a Parcelable, and its VCard with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VCardParcelTest {

    /**
     * Writes the user with writeParcelable, rewinds to position 0 and reads it back with the User
     * class loader; without the rewind the read would start after the written data. The parcel is
     * recycled in finally, so it is released even when reading throws.
     */
    private static User throughParcel(User user) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(user, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(User.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void profileDataSurvivesTheParcel() {
        VCard vCard = new VCard();
        vCard.setScreenName("anna");
        vCard.setAge(31);
        vCard.setBirthDate(123456789L);
        vCard.setCity("Lyon");
        vCard.setCountry("France");
        vCard.setGender(Gender.FEMALE);
        vCard.setTargetGender(Gender.MALE);
        // Taking the first constant keeps the test independent of what the Orientation constants
        // are.
        vCard.setOrientation(Orientation.values()[0]);
        vCard.setLocation(new LatLng(45.75, 4.85));
        vCard.setPaid(true);
        vCard.setWinked(true);
        Photo photo = new Photo();
        photo.setFullSizeUrl("http://img/full.jpg");
        vCard.setPhoto(photo);
        vCard.setPhotoCount(3);
        ArrayList<GeneralProfileProperty> properties = new ArrayList<GeneralProfileProperty>();
        properties.add(new GeneralProfileProperty(ProfileProperty.PropertyType.ABOUT_DRINK, new String[] { "2" }));
        vCard.setAboutProperties(properties);
        // Parsed with the app's Gson, so age_from and location fill the two fields checked at the
        // end.
        vCard.setLookingFor(GsonUtil.getGson().fromJson("{\"age_from\":25,\"location\":\"Paris\"}",
                Profile.LookingFor.class));
        User user = new User("42");
        user.setVCard(vCard);

        VCard read = throughParcel(user).getVCard();

        assertEquals("anna", read.getScreenName());
        assertEquals(31, read.getAge());
        assertEquals(123456789L, read.getBirthDate());
        // City and country come back joined with a comma and a space.
        assertEquals("Lyon, France", read.getLocationString());
        assertEquals(Gender.FEMALE, read.getGender());
        assertEquals(Gender.MALE, read.getTargetGender());
        assertEquals(Orientation.values()[0], read.getOrientation());
        assertEquals(new LatLng(45.75, 4.85), read.getLocation());
        assertTrue(read.isPaid());
        assertTrue(read.isWinked());
        // Online was never set, so it reads back false.
        assertFalse(read.isOnline());
        assertEquals("http://img/full.jpg", read.getPhoto().getFullSizeUrl());
        assertEquals(3, read.getPhotoCount());
        assertEquals(ProfileProperty.PropertyType.ABOUT_DRINK, read.getAboutProperties().get(0).getType());
        // Compared as lists because assertEquals on two arrays compares identity, not contents.
        assertEquals(Arrays.asList("2"), Arrays.asList(read.getAboutProperties().get(0).getValueIndexes()));
        assertEquals(25, read.getLookingFor().getAgeFrom());
        assertEquals("Paris", read.getLookingFor().getLocation());
    }

    @Test
    public void anEmptyVCardStaysEmpty() {
        User user = new User("7");
        user.setVCard(new VCard());

        VCard read = throughParcel(user).getVCard();

        assertNull(read.getScreenName());
        assertNull(read.getGender());
        assertNull(read.getLocation());
        assertNull(read.getPhoto());
        assertNull(read.getLookingFor());
        assertTrue(read.getAboutProperties().isEmpty());
        // An empty card reads back WEB as its online platform rather than null.
        assertEquals(VCard.OnlinePlatform.WEB, read.getOnlinePlatform());
    }
}
