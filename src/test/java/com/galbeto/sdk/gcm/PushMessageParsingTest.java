/*
 * Tests, under Robolectric, how an incoming push intent becomes a posted notification that carries
 * a serializable push message. The helper receive hands the intent to PushMessageManager and finds
 * the posted notification through the shadow notification manager. It then takes the intent saved
 * in the notification's content PendingIntent and round-trips its extras through a Parcel before
 * reading the "data" extra. Each test fills the push intent's extras and checks the fields of the
 * message that comes back.
 */
package com.galbeto.sdk.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.PushMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

/**
 * A push that arrives while no screen is shown becomes a status-bar notification whose intent
 * carries the parsed push message; MainActivity reads it back from the "data" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageParsingTest {

    /**
     * Looks the notification up only under the hash of "4", so it finds only pushes whose message
     * uses notification id 4; both tests rely on that id.
     */
    private static BasePushMessage receive(Intent push) {
        DatingApplication application = (DatingApplication) RuntimeEnvironment.getApplication();
        PushMessageManager.getInstance(application).handleNotification(push);
        android.app.NotificationManager manager = (android.app.NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches pushes have notification id 4.
        Notification notification = shadowOf(manager).getNotification("4".hashCode());
        // The shadow of the content PendingIntent keeps the Intent it was built from, so the test
        // reads the extras an opened activity would get without launching anything.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The message crosses into the activity serialized.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(opened.getExtras());
            // Rewinds the parcel so that readBundle starts at the bundle just written rather than
            // past its end.
            parcel.setDataPosition(0);
            // Passing BasePushMessage's class loader lets the bundle resolve the serialized
            // message subclass when getSerializable reads it back.
            Bundle extras = parcel.readBundle(BasePushMessage.class.getClassLoader());
            return (BasePushMessage) extras.getSerializable("data");
        } finally {
            // Returning the parcel to the pool in finally also covers a failed read or cast.
            parcel.recycle();
        }
    }

    @Test
    public void pushExtrasAreParsedIntoTheMessage() {
        Intent push = new Intent();
        push.putExtra("type", "matches");
        push.putExtra("message", "<b>New</b> match");
        push.putExtra("title", "Hello");
        push.putExtra("tc", "track-1");
        push.putExtra("userID", "77");

        // The extras set above are the whole push; no notification is expected for any other id.
        BasePushMessage message = receive(push);

        assertTrue(message instanceof ShowHomePushMessage);
        // The message extra "<b>New</b> match" comes back as "New match", so markup in the text is
        // stripped while parsing.
        assertEquals("New match", message.getMessage());
        assertEquals("Hello", message.getTitle());
        assertEquals("track-1", message.getTc());
        assertEquals("77", message.getUserId());
        // This is the same id that receive used to find the notification.
        assertEquals(4, message.getNotificationId());
        assertEquals(R.drawable.ic_notification_home, message.getSmallIconRes());
    }

    @Test
    public void withoutATitleThePushTypeTextIsTheTitle() {
        Intent push = new Intent();
        // An unrecognised type still yields a ShowHomePushMessage under notification id 4, the
        // same result as the "matches" type.
        push.putExtra("type", "unknown");
        push.putExtra("message", "Someone matched you");

        BasePushMessage message = receive(push);

        assertTrue(message instanceof ShowHomePushMessage);
        // With no "title" extra, the title falls back to the phoenix_push_match string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phoenix_push_match), message.getTitle());
        assertEquals("Someone matched you", message.getMessage());
    }
}
