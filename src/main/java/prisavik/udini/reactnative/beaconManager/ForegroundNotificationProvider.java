package prisavik.udini.reactnative.beaconManager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Set through ProxyNotifier.setNotificationProvider; BeaconJSService uses it to build its
 * foreground notification.
 */
public interface ForegroundNotificationProvider {
    /**
     * Creates the notification used when the service runs in the foreground.
     * @param notificationActivityPendingIntent: Pending intent to start your foreground activity on user tap of notification
     */
    Notification createNotification(Context context, PendingIntent notificationActivityPendingIntent);
}
