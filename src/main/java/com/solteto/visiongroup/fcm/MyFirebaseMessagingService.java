/*
 * Turns incoming Firebase messages into system notifications that open HomeActivity.
 * onMessageReceived passes a notification payload's body to showMessageNotification, and it wraps
 * a data payload's string map in a JSONObject for showJsonNotification. A message carrying both
 * payloads calls notify twice with id 0, so the second notification replaces the first. Both paths
 * first ask Utility whether the app is in the background. In the foreground they also send a local
 * "pushNotification" broadcast and put notification_flag 0 on the launch intent; in the background
 * they put notification_flag 1. The notification title is the "shpinstiname" value from the
 * "AlchemyTutorials" preferences.
 */
package com.solteto.visiongroup.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.helper.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Launch intent for HomeActivity. Each notification method builds a new one and reads it only
     * within that same call.
     */
    Intent homeIntent;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A null message is only logged. Otherwise the notification and data payloads are checked
        // independently, so one message can lead to two notify calls.
        if(remoteMessage == null)
            Log.i("message","Aya Ni");
        else
        {
            // Notification payload: its body becomes the notification text.
            if (remoteMessage.getNotification() != null) {
                Log.i("message",remoteMessage.getNotification().getBody());
                Log.i("messageRecevied","Msg Aya");
                showMessageNotification(remoteMessage.getNotification().getBody());
            }
             // Data payload: the string map becomes JSON so showJsonNotification can read its
             // "message" key. For example, data {message: "Test held"} gives the notification text
             // "Test held".
             if (remoteMessage.getData().size() > 0) {
                Log.i("Data Payload: " , remoteMessage.getData().toString());
                Log.i("size",String.valueOf(remoteMessage.getData().size()));
                try {
                    JSONObject json = new JSONObject(remoteMessage.getData());
                    Log.i("TRY","inTry");

                    showJsonNotification(json);

                } catch (Exception e) {
                    // Only failures around the JSON conversion land here, because
                    // showJsonNotification catches its own exceptions; the message is then dropped
                    // after logging.
                    Log.i("Exception: ", e.getMessage());
                }
            }
        }
    }

   /**
    * Reads the "message" string. If the key is absent, getString throws JSONException, which is
    * logged below, and no notification is shown.
    */
   private void showJsonNotification(JSONObject json){
       Log.i("push json: ", json.toString());
       try {

           String message = json.getString("message");
           Log.i("message",message);

           Log.i("datamessage: ", message);
           // Foreground: the local broadcast lets a visible screen react at once, and the launch
           // intent carries notification_flag 0.
           if(!Utility.isAppIsInBackground(getApplicationContext())){
               homeIntent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
               Intent pushNotification = new Intent("pushNotification");
               pushNotification.putExtra("message", message);
               LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
               homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               homeIntent.putExtra("notification_flag", 0);
               homeIntent.putExtra("message", message);
               homeIntent.putExtra("approved",1);
               // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent slot, so
               // its extras are replaced by this message's extras.
               PendingIntent resultPendingIntent =
                       PendingIntent.getActivity(
                               this,
                               0,
                               homeIntent,
                               PendingIntent.FLAG_UPDATE_CURRENT
                       );
               Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
               // The title comes from the same preferences file the fragments read; if
               // "shpinstiname" was never stored, the title is empty.
               NotificationCompat.Builder mBuilder =
                       new NotificationCompat.Builder(this)
                               .setSmallIcon(R.drawable.notification)
                               .setContentTitle(getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE).getString("shpinstiname", ""))
                               .setContentText(message)
                               .setAutoCancel(true)
                               .setSound(soundUri)
                               .setContentIntent(resultPendingIntent);
               NotificationManager mNotificationManager =
                       (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
               // Every notification uses id 0, so each new one replaces the previous one instead
               // of stacking.
               mNotificationManager.notify(0, mBuilder.build());
           }
           else{
               // Background: no broadcast is sent, and the launch intent carries notification_flag
               // 1 instead of 0.
               homeIntent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
               Intent pushNotification = new Intent(getApplicationContext(), HomeActivity.class);
               pushNotification.putExtra("message", message);
               homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               homeIntent.putExtra("notification_flag", 1);
               homeIntent.putExtra("message", message);
               homeIntent.putExtra("approved",1);
               // FLAG_ONE_SHOT makes this PendingIntent usable once; FLAG_UPDATE_CURRENT still
               // refreshes its extras with the newest message.
               PendingIntent resultPendingIntent =
                       PendingIntent.getActivity(
                               this,
                               0,
                               homeIntent,
                               PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                       );
               Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
               NotificationCompat.Builder mBuilder =
                       new NotificationCompat.Builder(this)
                               .setSmallIcon(R.drawable.notification)
                               .setContentTitle(getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE).getString("shpinstiname", ""))
                               .setContentText(message)
                               .setAutoCancel(true)
                               .setSound(soundUri)
                               .setContentIntent(resultPendingIntent);
               NotificationManager mNotificationManager =
                       (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
               mNotificationManager.notify(0, mBuilder.build());
           }

       } catch (JSONException e) {
           Log.e("Json Exception: ", e.getMessage());
       } catch (Exception e) {
           Log.e("Exception: ", e.getMessage());
       }
    }
    /**
     * Builds the same notification as showJsonNotification, using the notification payload's body
     * as its text.
     */
    private void showMessageNotification(String message){
        if(!Utility.isAppIsInBackground(getApplicationContext())){
            homeIntent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
            Log.i("handle notification","ok");
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            // Sent only in the foreground branch; the background branch below builds no broadcast.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("notification_flag", 0);
            homeIntent.putExtra("message", message);
            homeIntent.putExtra("approved",1);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            homeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification)
                            .setContentTitle(getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE).getString("shpinstiname", ""))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        }
        else if(Utility.isAppIsInBackground(getApplicationContext())){
            homeIntent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("notification_flag", 1);
            homeIntent.putExtra("message", message);
            homeIntent.putExtra("approved",1);
            // Unlike the data-payload path, the background branch here uses FLAG_UPDATE_CURRENT
            // without FLAG_ONE_SHOT.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            homeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification)
                            .setContentTitle(getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE).getString("shpinstiname", ""))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id 0 as every other path, so this replaces any notification this service showed
            // earlier.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }
}
