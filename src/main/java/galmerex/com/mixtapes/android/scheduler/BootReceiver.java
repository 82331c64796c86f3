/*
 * Sets up the repeating sync alarm again when its broadcast arrives, since alarms do not survive a
 * reboot.
 */
package galmerex.com.mixtapes.android.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for booting
 */
public class BootReceiver extends BroadcastReceiver {

    AlarmReceiver alarmReceiver = new AlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmReceiver.scheduleRepeating(context);
    }
}
