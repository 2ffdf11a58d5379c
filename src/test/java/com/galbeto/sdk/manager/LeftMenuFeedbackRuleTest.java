/*
 * Tests whether the Feedback item appears in LeftMenuManager's items for the current user. setUp
 * makes an unpaid male user current and builds the menu over a ListView. The helper posts a
 * payment-zones event before scanning leftMenuItems, so each check sees the menu as it stands
 * after the vCard change.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.valdatec.manager.LeftMenuManager;

/** The left menu's Feedback item: shown to paid or female members, re-checked when payment zones arrive. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuFeedbackRuleTest {

    private DatingApplication application;
    /**
     * The test keeps the same VCard the current user holds, so the tests can change paid state and
     * gender in place.
     */
    private VCard vCard;
    private LeftMenuManager menu;

    @Before
    public void setUp() throws Exception {
        application = (DatingApplication) RuntimeEnvironment.getApplication();
        User user = new User("u1");
        vCard = new VCard();
        vCard.setGender(Gender.MALE);
        user.setVCard(vCard);
        application.getUserManager().setCurrentUser(user);
        menu = new LeftMenuManager(application);
        // The menu must be initialised before leftMenuItems can be scanned.
        menu.initLeftMenu(new ListView(application));
    }

    private boolean feedbackShown() {
        // Posting first makes the menu re-check its items against the vCard's current state before
        // the loop looks for Feedback.
        application.getEventBus().post(new BusEventPaymentZonesReceived());
        for (SlideMenuItem item : menu.leftMenuItems) {
            if (item.getType() == BaseLeftMenuManager.LeftMenuItemType.FEEDBACK) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unpaidManHasNoFeedbackUntilHePays() {
        assertFalse(feedbackShown());
        // Only the paid flag changes; the gender stays male.
        vCard.setPaid(true);
        assertTrue(feedbackShown());
    }

    @Test
    public void unpaidWomanHasFeedback() {
        // Switching only the gender is enough, with the member still unpaid.
        vCard.setGender(Gender.FEMALE);
        assertTrue(feedbackShown());
    }
}
