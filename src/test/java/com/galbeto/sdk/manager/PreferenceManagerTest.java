/*
 * Checks, through the application's PreferenceManager under Robolectric, that a LoginData written
 * with setLoginData is read back field for field and is valid, and that the raw password entry in
 * the preferences file differs from the plain password. A second test sets a current user id,
 * reads the first-run flag and the search-all flag, overwrites both, and reads them again, so the
 * starting values and the write path are both covered.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.SearchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

/**
 * The saved login is kept encrypted and read back for the next start; flags and search settings
 * are kept plain with their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Test
    public void savedLoginIsEncryptedAndReadBack() {
        DatingApplication application = (DatingApplication) RuntimeEnvironment.getApplication();
        PreferenceManager preferences = application.getPreferenceManager();

        preferences.setLoginData(new LoginData("anna", "anna@example.com", "s3cret"));

        LoginData saved = preferences.getLoginData();
        assertEquals("anna", saved.getLogin());
        assertEquals("anna@example.com", saved.getEmailOrPhone());
        assertEquals("s3cret", saved.getPassword());
        assertTrue(saved.isValid());
        // Reads the raw string straight from the SharedPreferences file named by
        // R.string.main_prefs under the key password, without PreferenceManager, so the assertion
        // sees the stored form rather than the decoded one.
        String stored = application.getSharedPreferences(application.getString(R.string.main_prefs),
                Context.MODE_PRIVATE).getString("password", null);
        assertNotNull(stored);
        assertNotEquals("s3cret", stored);
    }

    @Test
    public void flagsStartFromTheirDefaults() {
        DatingApplication application = (DatingApplication) RuntimeEnvironment.getApplication();
        PreferenceManager preferences = application.getPreferenceManager();
        // The current user id is set before any flag is read or written; on a fresh Robolectric
        // application both flags then read as true.
        preferences.setCurrentUserId("me");

        assertTrue(preferences.getFirstRun());
        assertTrue(preferences.getSearchPreferences().isSearchAll());

        preferences.setFirstRun(false);
        // A fresh SearchData with gender MALE and search-all off; only the search-all flag is
        // checked after the write.
        SearchData search = new SearchData();
        search.setGender(Gender.MALE);
        search.setSearchAll(false);
        preferences.setSearchPreferences(search);

        assertFalse(preferences.getFirstRun());
        assertFalse(preferences.getSearchPreferences().isSearchAll());
    }
}
