/*
 * Checks after a simulated boot broadcast whether the app starts its assistance service, for three
 * combinations of terms agreement and activation. Each case sets the preferences, clears the
 * record of started services, sends ACTION_BOOT_COMPLETED and inspects the next started service.
 * Only the case with both flags set must start it.
 */
package doro.assistance.app.receivers;

import android.app.Application;
import android.content.Intent;

import doro.assistance.app.AppFixture;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a boot the service starts only when the terms are agreed and the phone is activated.
 * (The receiver waits 3 s itself.)
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    @Test
    public void bootStartsTheServiceOnlyWhenTermsAgreedAndActivated() throws Exception {
        // The cases run in sequence against shared preferences, so the non-activated case comes
        // before any call that activates the phone.
        assertFalse(bootStartsService(true, false));
        assertFalse(bootStartsService(false, true));
        assertTrue(bootStartsService(true, true));
        // The power-on alarm is due again after a boot.
        assertFalse(Constant.IS_SENT_INITIALIZATION_SYSTEM);
    }

    private boolean bootStartsService(boolean termsAgreed, boolean activated) throws Exception {
        // The preference key is spelled as the app reads it; a corrected spelling would leave the
        // flag unset.
        PreferenceUtils.putBoolean("IS_TERMS_ARGEE", termsAgreed);
        // STATUS is reset to false first, so only AppFixture.activate can make the phone count as
        // activated.
        PreferenceUtils.putBoolean("STATUS", false);
        if (activated) {
            AppFixture.activate(app);
        }
        // Without clearing, a service started by an earlier case or by setup would be taken as
        // started by this boot.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppFixture.idle();
        Intent started = shadowOf(app).getNextStartedService();
        // A null intent means nothing was started; any other started service counts as false.
        return started != null && DoroAssistanceService.class.getName().equals(started.getComponent().getClassName());
    }
}
