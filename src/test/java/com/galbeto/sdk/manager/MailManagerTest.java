/*
 * Tests MailManager against a test server with two members. Anna is signed up in the app under
 * test, and Bob acts through his own PhoenixAPI. The first test sends mail both ways, logs the app
 * in, loads the conversation with Bob and checks the unread flags of the converted messages. The
 * second uses up Anna's free mails so that the server refuses her next one with a payment banner;
 * it then composes through the app and waits until the message is held in pendingMessage and the
 * payment page shows. Marking Anna paid on the server and posting a payment success sends the held
 * message to Bob and clears it.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.valdatec.AppTestSupport;
import com.valdatec.jobs.ChatJobsTest;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.rpc.SendMailAction;

/** MailManager's rules against the stand-in server: unread state of converted mail, the held message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailManagerTest {

    /**
     * Kept so the tests can look up member ids and switch a member's paid state on the server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Returns the first MailManager item whose body matches exactly, or null; the bodies within
     * each test are distinct.
     */
    private static MailMessage find(DatingApplication app, String body) {
        for (MailMessage mail : app.getMailManager().getItems()) {
            if (body.equals(mail.getBody())) {
                return mail;
            }
        }
        return null;
    }

    /**
     * Opens the websocket and blocks until it reports connected.
     */
    private static void connect(final PhoenixAPI api) throws Exception {
        api.connectToWebSocket();
        AppTestSupport.idleUntil("socket", new Callable<Boolean>() {
            public Boolean call() {
                return api.isSocketConnected();
            }
        });
    }

    @Test
    public void historyMailFromTheOtherIsUnreadAndOwnMailCountsRead() throws Exception {
        PhoenixAPI anna = AppTestSupport.signedUpHere("Anna", Gender.FEMALE);
        final PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        String annaId = server.findUserId("anna@example.com");
        final String bobId = server.findUserId("bob@example.com");
        // Bob's mail is sent before Anna connects; Anna's reply is sent after.
        ChatJobsTest.rpc(bob, new SendMailAction(annaId, "", "From Bob"));
        connect(anna);
        ChatJobsTest.rpc(anna, new SendMailAction(bobId, "", "From Anna"));
        final DatingApplication app = ChatJobsTest.app();
        // Logs the app in with Anna's credentials and waits until the NetworkManager reports it is
        // logged in.
        app.getNetworkManager().requestLogin(new LoginData("Anna", "anna@example.com", "secret123"));
        AppTestSupport.idleUntil("login", new Callable<Boolean>() {
            public Boolean call() {
                return app.getNetworkManager().isLoggedIn();
            }
        });

        app.getMailManager();
        // Requests the conversation with Bob starting from offset 0, then waits until both
        // messages have been converted into MailManager items.
        app.getNetworkManager().requestMailMessagesWithPhoenix(bobId, 0);
        AppTestSupport.idleUntil("history", new Callable<Boolean>() {
            public Boolean call() {
                return find(app, "From Bob") != null && find(app, "From Anna") != null;
            }
        });
        // Bob's mail was received and never opened by Anna, so it is unread.
        assertTrue(find(app, "From Bob").isUnread());
        // Bob has not read it, yet to its sender it counts as read
        assertFalse(find(app, "From Anna").isUnread());
    }

    @Test
    public void sendRefusedWithPaymentBannerIsHeldOpensPaymentAndGoesOutAfterPaymentSuccess() throws Exception {
        PhoenixAPI anna = AppTestSupport.signedUpHere("Anna", Gender.FEMALE);
        final PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        final String annaId = server.findUserId("anna@example.com");
        final String bobId = server.findUserId("bob@example.com");
        connect(anna);
        for (int i = 0; i < 3; i++) { // the free mails of an unpaid member; the next is refused
            ChatJobsTest.rpc(anna, new SendMailAction(bobId, "", "Free " + i));
        }
        // This fourth send is refused, and the answer carries a behaviour banner with an
        // upgrade-to-write entry.
        SendMailAction refused = ChatJobsTest.rpc(anna, new SendMailAction(bobId, "", "One too many"));
        assertNotNull(refused.getResponse().getResult().getBehaviourBanner().getUserprofileUptowrite());
        // The activity is needed so that the payment fragment can be looked up in its fragment
        // manager later.
        final MainActivity main = ChatJobsTest.mainActivity("Anna");
        final DatingApplication app = ChatJobsTest.app();
        // Bob's profile with its vCard must be loaded so the composed mail can be addressed to
        // him.
        app.getNetworkManager().requestUserInfo(bobId, "test");
        AppTestSupport.idleUntil("Bob's profile", new Callable<Boolean>() {
            public Boolean call() {
                return app.getUserManager().findUserById(bobId) != null
                        && app.getUserManager().findUserById(bobId).getVCard() != null;
            }
        });

        final MailManager mails = app.getMailManager();
        MailMessage mail = new MailMessage(MailMessage.MailFolder.SENT);
        mail.setSender(app.getUserManager().getCurrentUser());
        mail.setRecipient(app.getUserManager().findUserById(bobId));
        mail.setSubject("");
        mail.setBody("Paid one");
        mail.setTime(System.currentTimeMillis());
        // Because the server refuses this send, the message is held in pendingMessage and a
        // PaymentFragmentWeb is opened; the wait below checks both.
        mails.composeMail(mail);
        AppTestSupport.idleUntil("held message and payment page", new Callable<Boolean>() {
            public Boolean call() {
                return mails.pendingMessage != null
                        && ChatJobsTest.find(main.getSupportFragmentManager(), PaymentFragmentWeb.class) != null;
            }
        });

        // The server marks Anna paid before the success event is posted, so the resend that the
        // event triggers is accepted.
        server.setPaid(annaId, true);
        app.getEventBus().post(new BusEventPaymentSuccess());
        AppTestSupport.idleUntil("resent message at Bob", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The wait ends once the first message of Bob's conversation with Anna is the
                // resent text.
                return ChatJobsTest.conversation(bob, annaId).get(0).getMessage().equals("Paid one");
            }
        });
        // After the resend, the held message is cleared and the mail is among MailManager's items.
        assertNull(mails.pendingMessage);
        assertNotNull(find(app, "Paid one"));
    }
}
