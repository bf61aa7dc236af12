/*
 * Follows an assistance alarm from the Home alert through the GPS fix to the local DSIP centre,
 * and checks what the app does with each acknowledgement the centre sends back. The AlarmRig rule
 * prepares the activated app, the centre and the settings; sendAlarm drives the alert, and each
 * test sets the centre's answer first. Call handling is driven by phone state broadcasts, and the
 * DTMF tests feed synthetic tones to the microphone through ShadowAudioRecord, whose source is
 * cleared after each test.
 */
package doro.assistance.app.services;

import static doro.assistance.app.AppFixture.advance;
import static doro.assistance.app.AppFixture.await;
import static doro.assistance.app.AppFixture.awaitStartedActivity;
import static doro.assistance.app.AppFixture.idle;
import static doro.assistance.app.AppFixture.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import doro.assistance.app.AppFixture;
import doro.assistance.app.R;
import doro.assistance.app.activities.AcceptCallActivity;
import doro.assistance.app.activities.DisplayMessageActivity;
import doro.assistance.app.dtmf_recognizer.recognizer.RecognizerTask;
import doro.assistance.app.fragments.HomeScreenFragment;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The alarm from the alert screen to the stand-in alarm centre over DSIP/TCP, and what the app
 * does with the centre's acknowledgement.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistanceAlarmTest {

    @Rule
    public final AlarmRig rig = new AlarmRig();

    @After
    public void tearDown() {
        // The audio source is static in the shadow, so it is cleared to keep one test's tones from
        // reaching the next.
        ShadowAudioRecord.clearSource();
    }

    /** Home alert, countdown, GPS fix, then the alarm at the centre; returns what it received. */
    private String sendAlarm() throws Exception {
        rig.pressHomeAlertAndWait();
        rig.deliverFix(59.3293235, 18.0685808);
        return rig.awaitReceived(1);
    }

    @Test
    public void alarmWithPositionReachesCentreAndAckZeroEndsIt() throws Exception {
        String alarm = sendAlarm();
        // The alarm carries the alarm code followed by the position rounded to six decimals.
        assertTrue(alarm, alarm.contains("<&01>11000400000000<\\&01><Geo><Lat>59.329324<\\Lat><Lon>18.068581<\\Lon>"));

        rig.awaitTaskReleased();
        assertFalse(Constant.IS_SENDING_ALARM);
        // Once the task is released the CPU wake lock must also be released.
        assertFalse(CommonUtils.wakeLockKeepCPUOn.isHeld());
    }

    @Test
    public void ackAAnswersTheCentresCallBackOnly() throws Exception {
        // The acknowledgement a names the call-back case; the test expects the app to wait for a
        // call from TELARC only.
        rig.centre.answerWith("a", "3/TELARC");
        Constant.SETTING_OBJECT.setAnstxt("The alarm centre will call you");
        sendAlarm();
        Intent waiting = awaitStartedActivity(DisplayMessageActivity.class.getName());
        assertEquals("The alarm centre will call you", waiting.getStringExtra("STRING_EXTRA_MESSAGE"));
        assertTrue(Constant.IS_WAITTING_INCOMMING_CALL);

        // A ring from another number, lasting 4 s, must not bring up the accept screen.
        rig.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4699999999");
        advance(Duration.ofSeconds(4));
        rig.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(nextStartedActivity(AcceptCallActivity.class.getName()));

        // The centre's call rings silently until it is answered; the ring volume is back once it ends.
        AudioManager audio = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 is set so its restoration can be checked after the call.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        rig.phoneState(TelephonyManager.EXTRA_STATE_RINGING, AlarmRig.TELARC);
        // The ring volume drops to 0 as soon as the centre's call rings.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        advance(Duration.ofSeconds(3));
        Intent accept = awaitStartedActivity(AcceptCallActivity.class.getName());
        // AcceptCallActivity finishes during setup, the accept screen closing itself.
        assertTrue(Robolectric.buildActivity(AcceptCallActivity.class, accept).setup().get().isFinishing());
        rig.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        rig.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void ackRCallsTheCentreHearsItsDtmfAndReportsTheCallWhenItEnds() throws Exception {
        // The acknowledgement r asks the phone to call the number given with it.
        rig.centre.answerWith("r", "+4655544433");
        sendAlarm();
        Intent call = awaitStartedActivity(Intent.ACTION_CALL);
        assertEquals("tel:+4655544433", call.getDataString());
        // The alarm stays in progress while the call is placed.
        assertTrue(Constant.IS_SENDING_ALARM);

        // The microphone hears the centre's key 5 (770 + 1336 Hz) during the call, then key 9.
        final AtomicReference<double[]> tone = new AtomicReference<>(new double[] { 770, 1336 });
        shadowOf(rig.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each sample sums the two sine waves at a 16000 Hz sample rate with amplitude
                // 8000 each, so the sum stays within the short range; sample persists between
                // reads, keeping the tones continuous.
                double[] frequencies = tone.get();
                for (int i = 0; i < size; i++, sample++) {
                    double value = 0;
                    for (double f : frequencies) {
                        value += 8000 * Math.sin(2 * Math.PI * f * sample / 16000);
                    }
                    data[offset + i] = (short) value;
                }
                try {
                    // A 10 ms pause per read keeps the recogniser's thread from spinning.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends the read with 0 samples instead of propagating.
                    return 0;
                }
                return size;
            }
        });
        // The centre's next answer is 0, taken as the acknowledgement of the call report.
        rig.centre.answerWith("0", null);
        // Off-hook during the centre's call starts the DTMF recogniser on the microphone.
        rig.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        await("DTMF key logged", () -> readLog().contains("DTMF key: 5"));
        rig.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Key 9 (852 + 1477 Hz) is played only after the call ended, so it must never be logged.
        tone.set(new double[] { 852, 1477 });
        await("recogniser stopped", () -> !recognizerRunning());
        idle();
        assertFalse(readLog().contains("DTMF key: 9"));
        // The second message at the centre is the call report, naming the number called.
        String report = rig.awaitReceived(2);
        assertTrue(report, report.contains("<&01>11000400000000<\\&01><Ecall>+4655544433<\\Ecall>"));
        rig.awaitTaskReleased();
        assertFalse(Constant.IS_SENDING_ALARM);
    }

    @Test
    public void microphoneFailingDuringTheCallIsReleased() throws Exception {
        final AtomicReference<AudioRecord> recorder = new AtomicReference<>();
        shadowOf(rig.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The provider keeps the AudioRecord the app creates so its state can be checked
        // afterwards.
        ShadowAudioRecord.setSourceProvider(record -> {
            recorder.set(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    throw new IllegalStateException("microphone lost");
                }
            };
        });
        // The flag is set directly, so off-hook starts the recogniser without an alarm or a call.
        Constant.IS_CALL_TELARC = true;
        rig.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        await("recogniser ended", () -> recorder.get() != null && !recognizerRunning());
        // An uninitialized state shows the app released the recorder after the read failed.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.get().getState());
    }

    private static boolean recognizerRunning() {
        // The recogniser is found by looking for a RecognizerTask frame in any thread's stack.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(RecognizerTask.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private String readLog() throws Exception {
        File log = new File(CommonUtils.getLogFilePath(rig.app));
        // An empty string stands for a log file not yet written, so callers can test contains
        // without a null check.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void ackDShowsTheCentresMessage() throws Exception {
        rig.centre.answerWith("d", "Help is on its way");
        sendAlarm();
        Intent message = awaitStartedActivity(DisplayMessageActivity.class.getName());
        DisplayMessageActivity shown = Robolectric.buildActivity(DisplayMessageActivity.class, message).setup().get();
        assertEquals("Help is on its way", ((TextView) shown.findViewById(R.id.txt_display_message)).getText().toString());
        rig.awaitTaskReleased();
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        rig.activity.findViewById(R.id.home_screen_btn_assistance_alert).performClick();
        // Cancel is pressed 3 s into the countdown.
        advance(Duration.ofSeconds(3));
        rig.activity.findViewById(R.id.btn_assistance_alert_screen_cancel).performClick();
        // Advancing 15 s goes past the end of the countdown, so a cancel that failed would have
        // started the alarm.
        advance(Duration.ofSeconds(15));

        // The screen is back on the Home fragment.
        assertTrue(rig.activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeScreenFragment);
        // No GPS request, no queued task and nothing at the centre: the alarm never started.
        assertNull(AppFixture.nextStartedService(GpsService.class));
        assertTrue(Constant.QUEUE_TASK.isEmpty());
        assertTrue(rig.centre.received().isEmpty());
    }
}
