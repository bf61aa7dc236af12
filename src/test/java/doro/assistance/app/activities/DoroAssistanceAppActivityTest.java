/*
 * Checks the launcher's start-up flow and its home screen. A fresh run shows the terms page, then
 * the information page, then home; the agreement is stored in preferences, and no service starts
 * until the app is activated. An activated start goes straight home and starts
 * DoroAssistanceService. The home buttons are then checked against the shared settings object
 * after each pause and resume.
 */
package doro.assistance.app.activities;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import doro.assistance.app.AppFixture;
import doro.assistance.app.R;
import doro.assistance.app.fragments.HomeScreenFragment;
import doro.assistance.app.fragments.InfoAboutFragment;
import doro.assistance.app.fragments.TermsAndConditionsFragment;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static doro.assistance.app.AppFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: first-run order, the service start, and the home screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DoroAssistanceAppActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // @After runs whether the test passes or fails, so AppFixture.reset is always reached.
        AppFixture.reset();
    }

    @Test
    public void firstRunGoesFromTermsThroughInformationToHome() throws Exception {
        ActivityController<DoroAssistanceAppActivity> controller = Robolectric.buildActivity(DoroAssistanceAppActivity.class).setup();
        DoroAssistanceAppActivity activity = controller.get();
        assertScreen(activity, TermsAndConditionsFragment.class);
        View agree = activity.findViewById(R.id.terms_btn_agree);
        // The agree button starts disabled, and checking the agreement box is what makes the click
        // below take effect.
        assertFalse(agree.isEnabled());
        ((CheckBox) activity.findViewById(R.id.terms_chk_agreement)).setChecked(true);
        agree.performClick();
        idle();
        assertTrue(PreferenceUtils.getBoolean("IS_TERMS_ARGEE", false));
        // Not activated yet: no service, home under the deactivated message.
        assertNull(shadowOf(app).getNextStartedService());
        assertScreen(activity, InfoAboutFragment.class);
        ((CheckBox) activity.findViewById(R.id.checkbox_information_about)).setChecked(true);
        activity.findViewById(R.id.btn_information_about_continue).performClick();
        idle();
        assertScreen(activity, HomeScreenFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_deactivated_mode).getVisibility());
        // The first instance is taken through pause, stop and destroy, so the second launch below
        // starts as a new activity rather than reusing the open one.
        controller.pause().stop().destroy();

        // Activated: the next start skips both pages and starts the service.
        AppFixture.activate(app);
        // The new instance reads the activated state at start-up, which is why it lands on home
        // directly and hides the deactivated message.
        DoroAssistanceAppActivity again = Robolectric.setupActivity(DoroAssistanceAppActivity.class);
        assertScreen(again, HomeScreenFragment.class);
        assertEquals(View.GONE, again.findViewById(R.id.txt_deactivated_mode).getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DoroAssistanceService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void declineClosesTheApp() {
        DoroAssistanceAppActivity activity = Robolectric.setupActivity(DoroAssistanceAppActivity.class);
        activity.findViewById(R.id.terms_btn_disagree).performClick();
        // Declining finishes the activity without storing the agreement, so the flag read below
        // stays false.
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("IS_TERMS_ARGEE", false));
    }

    @Test
    public void homeButtonsFollowTheSettings() throws Exception {
        ActivityController<DoroAssistanceAppActivity> controller = AppFixture.openActivatedHome();
        View alert = controller.get().findViewById(R.id.home_screen_btn_assistance_alert);
        View timer = controller.get().findViewById(R.id.home_screen_btn_safety_timer);
        assertTrue(alert.isEnabled());
        assertEquals(View.VISIBLE, timer.getVisibility());

        Constant.SETTING_OBJECT.setEmc("OFF");
        // The settings are changed on the shared Constant.SETTING_OBJECT and reach the home
        // buttons through this pause and resume.
        controller.pause().resume();
        assertFalse(alert.isEnabled());
        assertEquals(View.VISIBLE, timer.getVisibility());

        Constant.SETTING_OBJECT.setEmc("ON");
        Constant.SETTING_OBJECT.setAmber("OFF");
        controller.pause().resume();
        assertTrue(alert.isEnabled());
        // With amber OFF the timer button is INVISIBLE, not GONE, and the alert button is enabled
        // again because emc is back ON.
        assertEquals(View.INVISIBLE, timer.getVisibility());

        Constant.SETTING_OBJECT.setAmber("ON");
        Constant.SETTING_OBJECT.setSmode("5");
        controller.pause().resume();
        // Turning amber back ON does not bring the timer back while smode is 5.
        assertEquals(View.INVISIBLE, timer.getVisibility());
    }

    private static void assertScreen(DoroAssistanceAppActivity activity, Class<?> fragment) {
        // idle runs first, so fragment transactions queued by a click or by start-up are committed
        // before the frame container is read.
        idle();
        assertEquals(fragment, activity.getFragmentManager().findFragmentById(R.id.frame_container).getClass());
    }
}
