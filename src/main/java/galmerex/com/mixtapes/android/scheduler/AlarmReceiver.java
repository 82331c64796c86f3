/*
 * Drives the periodic favorite sync. scheduleRepeating sets an inexact repeating wakeup alarm that
 * broadcasts back to this receiver. onReceive then starts SyncMixtapesService with the post and
 * delete flags while holding a wake lock, which the service releases when it finishes. Scheduling
 * also enables BootReceiver so that the alarm can be set again after a reboot.
 */
package galmerex.com.mixtapes.android.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import galmerex.com.mixtapes.android.SyncMixtapesService;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Launch the intent service to sync the favorite mixtapes
        Intent intentService = new Intent(context, SyncMixtapesService.class);
        // Only post and delete are requested; the get flag is left unset, so this alarm never
        // fetches the server's list.
        intentService.putExtra(SyncMixtapesService.postFavoritesExtra, true);
        intentService.putExtra(SyncMixtapesService.deleteFavoritesExtra, true);
        startWakefulService(context, intentService);
    }

    /**
     * Schedules the alarm to repeat every minute.
     * Enables the {@link BootReceiver}.
     *
     * @param context The application context.
     */
    public void scheduleRepeating(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and an identical intent give the same PendingIntent each time, so
        // scheduling again replaces the existing alarm instead of adding another.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first firing comes about 60000 ms after now on the elapsed-time clock, which ignores
        // wall-clock changes and wakes the device; being inexact lets the system batch firings.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 60000L,
                60000L,
                pendingIntent);

        // Enable the boot receiver so it receives broadcasts after reboots
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the app running while the component's state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
