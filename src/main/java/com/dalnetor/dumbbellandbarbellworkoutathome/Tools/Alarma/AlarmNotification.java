/*
 * Rebuilds the reminder from the launching intent, posts a high-importance notification for it and
 * shows its title in a dialog. Closing the dialog in any way ends the activity. On Android 8 and
 * later a channel must exist before notify, so it is created on each launch; creating it again
 * with the same id is allowed and keeps the existing channel.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Opened by AlarmReceiver when a reminder goes off, with the reminder in its extras: posts the
 * notification (a tap on it opens AlarmMe) and shows the reminder's title until it is dismissed.
 */
public class AlarmNotification extends AppCompatActivity {

    /**
     * The same id is used when creating the channel and when building the notification; if the two
     * differ, the notification has no channel on Android 8 and later.
     */
    private static final String CHANNEL = "recordatorios";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Alarm alarm = new Alarm(this);
        // Fills the Alarm from the intent extras that AlarmReceiver sent; the title and id used
        // below come from there.
        alarm.fromIntent(getIntent());

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.recordatorios), NotificationManager.IMPORTANCE_HIGH));
        }
        // FLAG_IMMUTABLE is required when targeting Android 12 and later; with request code 0 and
        // FLAG_UPDATE_CURRENT, every reminder shares one PendingIntent that opens AlarmMe.
        PendingIntent abrir = PendingIntent.getActivity(this, 0, new Intent(this, AlarmMe.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.recordatorios))
                .setContentText(alarm.getTitle())
                .setContentIntent(abrir)
                .setAutoCancel(true);
        // The reminder's id, cast to int, is the notification id, so each reminder gets its own
        // entry and posting the same id again replaces it.
        manager.notify((int) alarm.getId(), builder.build());

        new AlertDialog.Builder(this)
                .setTitle(R.string.recordatorios)
                .setMessage(alarm.getTitle())
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismiss fires for OK, back and a tap outside, so the activity never
                        // stays open behind a closed dialog.
                        finish();
                    }
                })
                .show();
    }
}
