/*
 * Vibrates the device when the service is started. A "VIBRATOR_PATTERN" long array repeats from
 * index 0 until the service is destroyed. A "VIBRATOR_TIME" duration vibrates once and then stops
 * the service after that time. onDestroy cancels any vibration still running.
 */
package doro.assistance.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;

public class DoroVibrationService extends Service {
    Vibrator vibrator;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (intent != null && intent.hasExtra("VIBRATOR_PATTERN")) {
            long pattern[] = intent.getLongArrayExtra("VIBRATOR_PATTERN");
            // Repeat index 0 loops the pattern until cancel() is called in onDestroy.
            if (pattern != null) {
                // use -1 to play pattern once, 0 for loop vibration effect
                vibrator.vibrate(pattern, 0);
            }
        }

        if (intent != null && intent.hasExtra("VIBRATOR_TIME")) {
            // Falls back to 2000 ms when no long value is stored under the key.
            long vibrationTime = intent.getLongExtra("VIBRATOR_TIME", 2000L);
            vibrator.vibrate(vibrationTime);
            // Stops the service once the vibration is over, without holding up the main thread;
            // a later start keeps it running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf(startId);
                }
            }, vibrationTime);
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

}
