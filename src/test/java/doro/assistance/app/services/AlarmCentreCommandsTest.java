/*
 * Drives the alarm centre's remote commands end to end through the real entry points: UCS2 SMS
 * PDUs built by hand and broadcast as SMS_RECEIVED, Firebase messaging intents fed to the listener
 * service, a local TCP settings server and a local REST backend. Each test starts the service,
 * sends one or more commands and then waits on observable effects: replies in the SMS shadow,
 * stored settings in the database and in Constant.SETTING_OBJECT, started activities and services,
 * log file lines or requests at the backend. Many tests end by waiting for
 * Constant.IS_DORO_TASK_RUNNING to clear, since commands run one at a time and a task left running
 * would block the next one. Shared state is reset after each test by AppFixture.reset.
 */
package doro.assistance.app.services;

import static doro.assistance.app.AppFixture.IMEI;
import static doro.assistance.app.AppFixture.PASS;
import static doro.assistance.app.AppFixture.await;
import static doro.assistance.app.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import doro.assistance.app.AppFixture;
import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.activities.RuokActivity;
import doro.assistance.app.services.location.GpsService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import standin.RemoteSettingServer;
import standin.RestBackend;

/**
 * The alarm centre's commands as the phone gets them: SMS_RECEIVED → SmsReceiver, Firebase messaging
 * intents → DoroFcmListenerService, then DoroTaskQueue → DoroHub → DsipProtocolHandler → the service.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmCentreCommandsTest {

    /**
     * Eleven characters with the plus sign, so the PDU address holds ten digits and needs no F
     * padding.
     */
    private static final String SENDER = "+4670000001";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Setup grants READ_PHONE_STATE and sets the IMEI because the commands and REST calls are
        // checked against AppFixture.IMEI.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.BROADCAST_SMS");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
        // Clears the last sent SMS so an await on a reply cannot match one left by an earlier
        // test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    /** SMS-DELIVER PDUs in UCS2, one per 60 characters; SmsReceiver joins their bodies. */
    private void receiveSms(String text) {
        // Each PDU is SMSC length 0, first octet 0x04, originating address, PID 0, DCS 0x08
        // (UCS2), a seven-octet timestamp, then the user data length in octets and the body.
        List<byte[]> pdus = new ArrayList<>();
        // Address digits without the plus sign, padded with F when their count is odd, as
        // semi-octet addresses need an even number of nibbles.
        String digits = SENDER.substring(1) + (SENDER.length() % 2 == 0 ? "F" : "");
        // 60 characters make 120 UTF-16 octets, within the 140-octet user data limit; a
        // 130-character text gives three PDUs of 60, 60 and 10 characters.
        for (int start = 0; start < text.length(); start += 60) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0);
            pdu.write(0x04);
            // The address length counts digits, not octets: 10 for SENDER.
            pdu.write(SENDER.length() - 1);
            // 0x91 marks an international number in ISDN numbering.
            pdu.write(0x91);
            for (int i = 0; i < digits.length(); i += 2) {
                // Each digit pair is written nibble-swapped: "46" becomes the hex string "64", the
                // octet 0x64.
                pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
            }
            pdu.write(0);
            pdu.write(0x08);
            pdu.writeBytes(new byte[] { 0x42, 0x10, 0x10, 0, 0, 0, 0 });
            byte[] body = text.substring(start, Math.min(text.length(), start + 60)).getBytes(StandardCharsets.UTF_16BE);
            // For UCS2 the length octet is the body's byte count, twice the character count.
            pdu.write(body.length);
            pdu.writeBytes(body);
            pdus.add(pdu.toByteArray());
        }
        // The pdus extra is an Object[] of byte[], the form SmsReceiver reads and joins.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus.toArray()));
        idle();
    }

    private static void receivePush(String json) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", json);
        Robolectric.buildService(DoroFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private String storedAnstim() {
        // Reads setting row 1 from the database rather than the in-memory copy, so it shows what
        // was persisted.
        return DatabaseServices.getInstance(app).getSetting(1).getAnstim();
    }

    @Test
    public void smsReadIsAnsweredBySmsWithTheStoredValues() throws Exception {
        AppFixture.startService();
        // Refused, so the first reply is the next read's: a longer pass that begins with the right
        // one, in a read of the pass itself.
        receiveSms("<@R><PASS>" + PASS + "9<\\PASS><PASS><\\PASS><@\\R>");
        // The exact pass asks for empty ANSTIM and URL1 fields, so the reply must carry their
        // stored values.
        receiveSms("<@R><PASS>" + PASS + "<\\PASS><ANSTIM><\\ANSTIM><URL1><\\URL1><@\\R>");

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The reply is sent from the command task, so the test polls rather than expecting it
        // after idle().
        await("reply sent", () -> sms.getLastSentTextMessageParams() != null);
        assertEquals(SENDER, sms.getLastSentTextMessageParams().getDestinationAddress());
        String reply = sms.getLastSentTextMessageParams().getText();
        // The reply is a read reply carrying TRX, the stored url1 and ANSTIM 0.
        assertTrue(reply, reply.startsWith("<@R><TRX>") && reply.contains("<URL1>alarm.monitoring.example:5070<\\URL1>")
                && reply.contains("<ANSTIM>0<\\ANSTIM>"));

        // The sent report (SmsActionReceiver) ends the task; a send the radio reports failed is
        // logged as such.
        assertTrue(Constant.IS_DORO_TASK_RUNNING);
        // Fires the reply's sent PendingIntent with an error result, as the radio would after a
        // failed send.
        sms.getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
        await("queue released", () -> !Constant.IS_DORO_TASK_RUNNING);
        // The log line must name the error code passed to the sent intent.
        String log = new String(Files.readAllBytes(Paths.get(CommonUtils.getLogFilePath(app))), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("FALLBACK_SMS Failed to Send SMS: " + SmsManager.RESULT_ERROR_NO_SERVICE));
    }

    @Test
    public void smsWriteWithAWrongPassIsRefusedAndWithThePassIsStored() throws Exception {
        AppFixture.startService();
        // This write carries a pass other than PASS and a value for ANSTIM; the ANSTIM checks
        // below show it was refused.
        receiveSms("<@W><PASS>1234<\\PASS><ANSTIM>25<\\ANSTIM><@\\W>");
        // The refusal releases the queue, so the next command runs.
        // Hour 24 is no time: UTCE keeps its stored value.
        receiveSms("<@W><PASS>" + PASS + "<\\PASS><AMBCAN>120<\\AMBCAN><UTCE>2430<\\UTCE><@\\W>");

        // AMBCAN is the value written by the second command, so this waits until the second
        // command has run.
        await("write stored", () -> "120".equals(DatabaseServices.getInstance(app).getSetting(1).getAmbcan()));
        assertEquals("120", Constant.SETTING_OBJECT.getAmbcan());
        // UTCE stays null in the database, so the invalid 2430 was not stored.
        assertNull(DatabaseServices.getInstance(app).getSetting(1).getUtce());
        // ANSTIM is still 0 both in the database and in memory, proving the first write with the
        // wrong pass changed nothing.
        assertEquals("0", storedAnstim());
        assertEquals("0", Constant.SETTING_OBJECT.getAnstim());
    }

    @Test
    public void actThenDeactChangeTheActivationAndTheScreen() throws Exception {
        PreferenceUtils.putBoolean("ask_again", true);
        // The activity is created before the service starts, so its deactivated banner shows the
        // state before any ACT command.
        DoroAssistanceAppActivity activity = Robolectric.setupActivity(DoroAssistanceAppActivity.class);
        final View deactivated = activity.findViewById(R.id.txt_deactivated_mode);
        assertEquals(View.VISIBLE, deactivated.getVisibility());
        AppFixture.startService();

        // ACT carries a new address, which the test expects stored as url1.
        receiveSms("<@ACT><PASS>" + PASS + "<\\PASS><ADDR>127.0.0.1:5070<\\ADDR><@\\ACT>");
        // The banner is hidden from the command task, so the visibility is polled.
        await("home shown", () -> deactivated.getVisibility() == View.GONE);
        assertTrue(PreferenceUtils.getBoolean("STATUS", false));
        assertEquals("127.0.0.1:5070", DatabaseServices.getInstance(app).getSetting(1).getUrl1());

        // DEACT needs only the pass; it must reset STATUS and show the banner again.
        receiveSms("<@DEACT><PASS>" + PASS + "<\\PASS><@\\DEACT>");
        await("deactivated mode shown", () -> deactivated.getVisibility() == View.VISIBLE);
        assertFalse(PreferenceUtils.getBoolean("STATUS", true));
    }

    @Test
    public void pushRuokAndGpsRequestAreActedOn() throws Exception {
        AppFixture.startService();
        // A RUOK push in the JSON form the listener service reads from the message extra.
        receivePush("{\"cmd\":\"RUOK\",\"pass\":\"" + PASS + "\"}");
        final List<Intent> activities = new ArrayList<>();
        await("RUOK screen", () -> {
            // getNextStartedActivity removes each intent it returns, so all of them are kept in
            // the list for the assertion after the wait.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                activities.add(next);
            }
            return !activities.isEmpty();
        });
        // The first activity started after the push must be RuokActivity.
        assertEquals(RuokActivity.class.getName(), activities.get(0).getComponent().getClassName());
        assertTrue(PreferenceUtils.getBoolean("IS_RUOK_OPEN", false));

        receivePush("{\"cmd\":\"GPSREQ\",\"pass\":\"" + PASS + "\"}");
        // A one-element array lets the lambda hand the found intent out, as a captured local must
        // be effectively final.
        final Intent[] gps = new Intent[1];
        await("position requested", () -> (gps[0] = AppFixture.nextStartedService(GpsService.class)) != null);
        // The GPS request must reach GpsService with that alarm code extra.
        assertEquals("11080400000000", gps[0].getStringExtra("doro.KEY_LOCATION_ALARM_CODE"));
    }

    @Test
    public void pushTokenIsPostedToTheBackend() throws Exception {
        // try-with-resources closes the local backend even when an assertion fails.
        try (RestBackend backend = new RestBackend()) {
            String token = FirebaseInstanceId.getInstance().getToken();
            // The backend requires the IMEI and pass, so a request without them would not be
            // answered.
            backend.requireCredentials(IMEI, PASS);
            // The answer echoes the same token, the case where registration must complete.
            backend.answer("/RegistrationToken", "{\"Token\":\"" + token + "\",\"StatusCode\":\"200\"}");
            PreferenceUtils.put("REST_HOST", backend.url());

            // The instance ID event makes the service start RegistrationFCMIntentService, which
            // the test then runs itself.
            Robolectric.buildService(DoroFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                    .create().startCommand(0, 1);
            Intent registration = shadowOf(app).getNextStartedService();
            assertEquals(RegistrationFCMIntentService.class.getName(), registration.getComponent().getClassName());
            // handleIntent runs the intent service's work directly, since a started service is
            // only recorded by the shadow, not run.
            Robolectric.buildIntentService(RegistrationFCMIntentService.class, registration).create().handleIntent();

            await("registration complete", () -> PreferenceUtils.getBoolean("registrationComplete", false));
            assertEquals(1, backend.received().size());
            RestBackend.Received request = backend.received().get(0);
            // The answer was registered under /RegistrationToken, but the request is expected
            // under the /api prefix.
            assertEquals("/api/RegistrationToken", request.path);
            assertTrue(request.body, request.body.contains("\"RegistrationToken\":\"" + token + "\"") && request.body.contains("\"IMEI\":\"" + IMEI + "\""));
            // The token the backend confirmed is stored under REGISTRATION_FIREBASE_KEY.
            assertEquals(token, PreferenceUtils.getString("REGISTRATION_FIREBASE_KEY", null));
        }
    }

    @Test
    public void pushTokenAnsweredWithAnotherTokenLeavesTheRegistrationIncomplete() throws Exception {
        try (RestBackend backend = new RestBackend()) {
            // The backend confirms a different token from the one posted, so the registration must
            // not count as complete.
            backend.answer("/RegistrationToken", "{\"Token\":\"another-token\",\"StatusCode\":\"200\"}");
            PreferenceUtils.put("REST_HOST", backend.url());

            Robolectric.buildService(DoroFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                    .create().startCommand(0, 1);
            Robolectric.buildIntentService(RegistrationFCMIntentService.class, shadowOf(app).getNextStartedService())
                    .create().handleIntent();

            await("token posted", () -> !backend.received().isEmpty());
            // await is used here as a one-second wall-clock pause, giving the answer time to be
            // processed before the negative check.
            final long end = System.currentTimeMillis() + 1000;
            await("its answer", () -> System.currentTimeMillis() > end);
            // The default true makes the assertion fail if the flag is missing, not only if it is
            // true.
            assertFalse(PreferenceUtils.getBoolean("registrationComplete", true));
            // The token is sent again once at most; that request's answer is not acted on.
            assertTrue(backend.received().size() <= 2);
        }
    }

    @Test
    public void tcpRemoteSessionAnswersReadsAndAppliesWrites() throws Exception {
        // Activated: the session starts with an alarm.
        AppFixture.activate(app);
        AppFixture.startService();
        // The server sends the write, then the read, in the session it opens with the phone.
        try (RemoteSettingServer server = new RemoteSettingServer(PASS,
                "<@W><ANSTIM>25<\\ANSTIM><@\\W>", "<@R><ANSTIM><\\ANSTIM><URL1><\\URL1><@\\R>")) {
            // IPC names the server's address and port; the empty T field is what the server
            // expects.
            receiveSms("<@IPC><PASS>" + PASS + "<\\PASS><ADDR>127.0.0.1:" + server.port() + "<\\ADDR><T><\\T><@\\IPC>");

            // awaitEnd waits up to 10000 ms for the session to end.
            assertTrue(server.awaitEnd(10000));
            List<String> received = server.received();
            // The phone's first message must carry the alarm code and the IMEI.
            assertTrue(received.get(0), received.get(0).contains("<&01>11300400000000<\\&01>") && received.get(0).contains(IMEI));
            // After each command the phone sends the same pair of lines, in this order.
            assertEquals(Arrays.asList("<@READY>T1024<@\\READY>", "QueryAck 1/1/0", "<@READY>T1024<@\\READY>", "QueryAck 1/1/0"),
                    received.subList(1, 5));
            // In the regex each backslash in a closing tag is written as four in Java source;
            // ANSTIM is 25, so the write was applied before the read, and the line ends with a
            // newline.
            assertTrue(received.get(5), received.get(5).matches(
                    "<@R><TRX>.*<\\\\TRX><URL1>alarm.monitoring.example:5070<\\\\URL1><ANSTIM>25<\\\\ANSTIM><@\\\\R>\n"));
            // The session ends with one more pair after the read reply and nothing else.
            assertEquals(Arrays.asList("<@READY>T1024<@\\READY>", "QueryAck 1/1/0"), received.subList(6, received.size()));
        }
        // The database is updated after the session, so the stored value is polled.
        await("write stored", () -> "25".equals(storedAnstim()));
        await("queue released", () -> !Constant.IS_DORO_TASK_RUNNING);
    }

    @Test
    public void restRemoteConfigurationIsAppliedAndAcknowledged() throws Exception {
        AppFixture.startService();
        try (RestBackend backend = new RestBackend()) {
            backend.requireCredentials(IMEI, PASS);
            // The request names ack id 7, two settings to read and one to write.
            backend.answer("/config/remote/requests", "{\"ackid\":7,\"read\":[\"anstim\",\"url1\"],"
                    + "\"write\":[{\"name\":\"anstim\",\"value\":\"12\",\"last-modified\":\"2024-01-01\"}]}");
            // The ack path uses the same ack id 7 given in the request.
            backend.answer("/config/remote/ack/7", "{}");
            receivePush("{\"cmd\":\"IPC\",\"pass\":\"" + PASS + "\",\"addr\":\"" + backend.url() + "\",\"action\":\"T\"}");

            // Exactly two requests are expected: the fetch of the requests and the ack.
            await("acknowledged", () -> backend.received().size() == 2);
            assertEquals("/api/config/remote/requests", backend.received().get(0).path);
            RestBackend.Received ack = backend.received().get(1);
            assertEquals("POST", ack.method);
            assertEquals("/api/config/remote/ack/7", ack.path);
            // The ack body reports both the written value and url1's stored value read back.
            assertTrue(ack.body, ack.body.contains("\"value\":\"12\"") && ack.body.contains("alarm.monitoring.example:5070"));
            assertEquals("12", storedAnstim());
            await("queue released", () -> !Constant.IS_DORO_TASK_RUNNING);
        }
    }

    @Test
    public void pushFactorySettingsApplyTheDefaultTemplate() throws Exception {
        AppFixture.startService();
        try (RestBackend backend = new RestBackend()) {
            backend.requireCredentials(IMEI, PASS);
            // The template names the setting in upper case; the test expects ANSTIM stored as 30
            // regardless.
            backend.answer("/config/remote/requestdefaulttemplate",
                    "{\"template\":[{\"name\":\"ANSTIM\",\"value\":\"30\",\"last-modified\":\"2024-01-01\"}]}");
            // Action U asks for the factory configuration, unlike T which asks for remote
            // requests.
            receivePush("{\"cmd\":\"IPC\",\"pass\":\"" + PASS + "\",\"addr\":\"" + backend.url() + "\",\"action\":\"U\"}");

            await("factory configuration stored", () -> "30".equals(storedAnstim()));
            assertEquals("/api/config/remote/requestdefaulttemplate", backend.received().get(0).path);
            // Both the database and the in-memory setting must hold the template value.
            assertEquals("30", Constant.SETTING_OBJECT.getAnstim());
            await("queue released", () -> !Constant.IS_DORO_TASK_RUNNING);
        }
    }

    @Test
    public void eventLogIsUploaded() throws Exception {
        AppFixture.startService();
        try (RestBackend backend = new RestBackend()) {
            backend.requireCredentials(IMEI, PASS);
            // Action J asks the phone to upload its event log to /productlog.
            backend.answer("/productlog", "{}");
            receivePush("{\"cmd\":\"IPC\",\"pass\":\"" + PASS + "\",\"addr\":\"" + backend.url() + "\",\"action\":\"J\"}");

            await("uploaded", () -> !backend.received().isEmpty());
            RestBackend.Received upload = backend.received().get(0);
            assertEquals("POST", upload.method);
            assertTrue(upload.path, upload.path.endsWith("/productlog"));
            // The upload is multipart form data with the log file, which already holds the lines
            // logged for this push.
            assertTrue(upload.body, upload.body.contains("name=\"log\"; filename=\"log.txt\"")
                    && upload.body.contains("Receiving push message") && upload.body.contains("Received Event log command"));
            await("queue released", () -> !Constant.IS_DORO_TASK_RUNNING);
            // The success line is written after the upload, so the log is read only once the task
            // has ended.
            String log = new String(Files.readAllBytes(Paths.get(CommonUtils.getLogFilePath(app))), StandardCharsets.UTF_8);
            assertTrue(log.contains("Uploaded log successfully"));
        }
    }
}
