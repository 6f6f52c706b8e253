/*
 * Android service that runs the headless JavaScript task "BeaconHandler" when ProxyNotifier starts
 * it with a region-entry bundle. The static taskId lets only one task run at a time, and
 * ProxyNotifier reads it through isRunning. When a task starts, the service switches the shared
 * BeaconManager to foreground scanning and posts a foreground notification. When the task
 * finishes, it clears taskId and sets the manager back to background mode.
 */
package prisavik.udini.reactnative.beaconManager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import prisavik.udini.reactnative.MainActivity;

import org.altbeacon.beacon.BeaconManager;

public class BeaconJSService extends HeadlessJsTaskService {
    /**
     * Static so that ProxyNotifier can check it without an instance. It is null when no headless
     * task is running.
     */
    private static Integer taskId;
    /**
     * Notification id passed to startForeground.
     */
    private static Integer beaconJSServiceId = 123123123;

    /**
     * Call only while isRunning is true, because unboxing a null taskId throws
     * NullPointerException.
     */
    static int getTaskId() {
        return taskId;
    }

    static boolean isRunning() {
        return taskId != null;
    }

    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // Stays null when a task is already running or building the config fails, and a null
        // config gives HeadlessJsTaskService no task to start.
        HeadlessJsTaskConfig config = null;
        try{
            if(!isRunning()) {
                Bundle data = intent.getExtras();
                WritableMap writableMapData;
                if(data != null){
                    // The extras are the "type" string and "region" bundle that
                    // ProxyNotifier.startService put in the intent, and they become the task's
                    // JavaScript data.
                    writableMapData = Arguments.fromBundle(data);
                }else{
                    writableMapData = null;
                }
                config = new HeadlessJsTaskConfig(
                        "BeaconHandler",
                        writableMapData  // The data to send to the JS task
                );
            }
        }catch (Exception e) {
            Log.e(BeaconManagerModule.LOG_TAG, "Error creating service", e);
        }
        return config;
    }

    @Override
    public void onHeadlessJsTaskStart(int id) {
        super.onHeadlessJsTaskStart(id);
        Log.d(BeaconManagerModule.LOG_TAG, "JSService started.");
        // Set after super so that isRunning turns true only once the task has really started.
        taskId = id;
        makeForeground();
        createForegroundNotification();
    }

    @Override
    public void onHeadlessJsTaskFinish(int id) {
        super.onHeadlessJsTaskFinish(id);
        Log.d(BeaconManagerModule.LOG_TAG, "JSService finished.");
        taskId = null;
        destroyForeground();
    }

    public void destroyForeground() {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
        // Returns the shared manager to its background scan settings, which
        // BeaconManagerModule.setBackgroundMode can also change.
        beaconManager.setBackgroundMode(true);
    }

    public void makeForeground() {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
        beaconManager.setBackgroundMode(false);
    }

    public void createForegroundNotification() {
        // A ForegroundNotificationProvider must have been set on the shared ProxyNotifier before a
        // task starts, because its notification is used here.
        ProxyNotifier proxyNotifier = ProxyNotifier.getProxyNotifierForApplication(getApplicationContext());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity, whose onCreate stops this service.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = proxyNotifier.getNotificationProvider().createNotification(this, pendingIntent);
        // Android requires a service started with startForegroundService to call startForeground
        // soon afterwards. This runs on every task start.
        startForeground(beaconJSServiceId, notification);
    }
}
