/*
 * Robolectric tests of the app's push handling, playing the parts of FCM and of the system by
 * hand. service() looks up the app's service registered for an FCM action and creates it.
 * appInForeground sets whether the app's process counts as in front, which changes how a message
 * is handled. posted() and opens() read back the notifications and the intents their taps would
 * open. The tests then follow a tap into HomeActivity and check the token refresh service's log.
 */
package com.solteto.visiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.fragments.HomeFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages and token refresh: FCM's and the system's part done here, the app's by its services. */
public class PushTest extends AppTest {

    /**
     * Finds the service declared for this action in the app's own package. get(0) fails the test
     * if none is declared.
     */
    static Service service(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0)
                .get(0).serviceInfo.name;
        // Loads that class by name and builds it through Robolectric with onCreate already run, so
        // the app's own service code handles what follows.
        return (Service) Robolectric.buildService(Class.forName(name).asSubclass(Service.class), new Intent(action)).create().get();
    }

    static void appInForeground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        // A single process entry named after the package; its importance is what the app reads to
        // decide whether it is in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    static RemoteMessage data(String key, String value) {
        // Builds a message that carries only the given data pair.
        return new RemoteMessage.Builder("123456789012@gcm.googleapis.com").addData(key, value).build();
    }

    static List<Notification> posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Intent opens(Notification n) {
        // The shadow keeps the intent the notification's PendingIntent was made from.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void foregroundMessageIsPostedBroadcastAndShownByTheRunningHome() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        appInForeground(true);
        List<String> heard = new ArrayList<>();
        // Listens on the local "pushNotification" broadcast to see what the service passes to a
        // running screen.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        FirebaseMessagingService fcm = (FirebaseMessagingService) service("com.google.firebase.MESSAGING_EVENT");
        fcm.onMessageReceived(data("message", "Class starts at 10 tomorrow"));
        // Idles so that any broadcast or notification work the service posted runs before the
        // checks.
        AppHost.idle();
        // The running app hears the message exactly once.
        assertEquals(List.of("Class starts at 10 tomorrow"), heard);
        Notification n = posted().get(0);
        // The notification's title is the branch chosen at login.
        assertEquals("North Star Central", shadowOf(n).getContentTitle());
        assertEquals("Class starts at 10 tomorrow", shadowOf(n).getContentText());
        Intent tap = opens(n);
        // A notification posted while the app is in front opens with notification_flag 0.
        assertEquals(0, tap.getIntExtra("notification_flag", -1));

        ActivityInfo info = home.getPackageManager().getActivityInfo(tap.getComponent(), 0);
        // Single-top launch mode lets a tap reach the running home screen as a new intent instead
        // of a second copy.
        assertEquals("a running home gets the intent", ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        AppHost.deliver(home, tap);
        AppHost.waitForText(home, "New Notification");
        // Delivering the tap to the running home shows the message in a "New Notification" dialog.
        AppHost.waitForText(home, "Class starts at 10 tomorrow");
    }

    @Test
    public void backgroundNotificationOpensHomeOnTheHomeScreen() throws Exception {
        AppHost.home("asha@example.org", "asha1234", "North Star Central");
        // Stops every activity, so no home screen is running when the message arrives.
        AppHost.stopAll();
        appInForeground(false);
        Bundle payload = new Bundle();
        // Builds the raw payload bundle directly, unlike the data-only messages from data().
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "Fees are due on Monday");
        ((FirebaseMessagingService) service("com.google.firebase.MESSAGING_EVENT")).onMessageReceived(new RemoteMessage(payload));
        Notification n = posted().get(0);
        assertEquals("Fees are due on Monday", shadowOf(n).getContentText());
        Intent tap = opens(n);
        // In the background the notification opens with notification_flag 1.
        assertEquals(1, tap.getIntExtra("notification_flag", -1));
        // Starting the home screen from that tap shows the plain home fragment.
        HomeActivity home = AppHost.start(tap);
        assertTrue(HomeTest.shownFragment(home) instanceof HomeFragment);
    }

    @Test
    public void laterBackgroundMessageOpensWithItsOwnText() throws Exception {
        appInForeground(false);
        FirebaseMessagingService fcm = (FirebaseMessagingService) service("com.google.firebase.MESSAGING_EVENT");
        fcm.onMessageReceived(data("message", "Bring your notebooks"));
        fcm.onMessageReceived(data("message", "Class moved to Room 4"));
        List<Notification> all = posted();
        // The latest notification opens with its own message, so an earlier one's intent does not
        // override it.
        assertEquals("Class moved to Room 4", opens(all.get(all.size() - 1)).getStringExtra("message"));
    }

    @Test
    public void dataMessageWithoutTextPostsNothing() throws Exception {
        appInForeground(true);
        ((FirebaseMessagingService) service("com.google.firebase.MESSAGING_EVENT")).onMessageReceived(data("title", "No text here"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void tokenRefreshEventReadsAndLogsTheToken() throws Exception {
        Service iid = service("com.google.firebase.INSTANCE_ID_EVENT");
        // Sends the token refresh action straight to the service's start command.
        iid.onStartCommand(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 1);
        // The test expects the service to log the token it read, which is null here.
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").stream().anyMatch(l -> l.msg.equals("Refreshed token: null")));
    }
}
