package doro.assistance.app.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.fragments.AssistanceAlertFragment;
import doro.assistance.app.fragments.BaseFragment;
import doro.assistance.app.fragments.HomeScreenFragment;
import doro.assistance.app.fragments.InfoAboutFragment;
import doro.assistance.app.fragments.InfoFragment;
import doro.assistance.app.fragments.PopupScreenFragment;
import doro.assistance.app.fragments.PositionSharingFragment;
import doro.assistance.app.fragments.SafetyCountDownFragment;
import doro.assistance.app.fragments.SafetyTimerFragment;
import doro.assistance.app.fragments.ServiceProviderBrandFragment;
import doro.assistance.app.fragments.TermsAndConditionsFragment;
import doro.assistance.app.listeners.IDoroEventListener;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;
import doro.assistance.app.views.HelpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher activity. Hosts every screen of the app as a fragment, answers the fragments' button
 * events and the intents sent by the receivers and the service.
 */
public class DoroAssistanceAppActivity extends Activity implements IDoroEventListener {

    private static final String TAG = "DoroAssistanceAppActivity";

    /**
     * Sent by the service to show the alert screen for the trigger source it has set.
     */
    public static final String ACTION_ASSISTANCE_ALERT = "doro.ASSISTANCE_ALERT_ACTION";

    private static final String ACTION_ASSISTANCE_KEY = "doro.ASSISTANCE_KEY_ACTION";
    private static final String ACTION_CHECK_LOCATION_SETTINGS = "ACTION_CHECK_LOCATION_SETTINGS";
    private static final int REQUEST_PERMISSIONS = 1;

    private static final int MENU_INFO = 1;
    private static final int MENU_POSITION_SHARING = 2;
    private static final int MENU_SERVICE_PROVIDER = 3;
    private static final int MENU_INFO_ABOUT = 4;

    /**
     * Cleared in onDestroy only while it still points at that instance, because a newer activity
     * may already have replaced it.
     */
    private static DoroAssistanceAppActivity instance = null;

    /**
     * Set when the user closes a help overlay; no more help is shown while the activity lives.
     */
    public boolean isHelpSkip = false;

    /**
     * Popups now on screen; each removes itself when dismissed.
     */
    public List<PopupScreenFragment> listPopupFragment = new ArrayList<>();

    private View toolBar;
    private ImageView imgToolBarIcon;
    private TextView txtToolBarTitle;
    private ImageView imgToolBarMenu;
    private View txtDeactivated;
    private HelpPages helpSafetyTimer;
    private HelpPages helpSafetyCountDown;

    private BaseFragment currentFragment = null;
    private boolean isDeactivated = false;

    public static DoroAssistanceAppActivity getInstance() {
        return instance;
    }

    /**
     * Only this activity goes in at index 0. The other screens are appended to the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Receivers look only at index 0 for the main screen.
        Constant.LIST_ACTIVITIES.add(0, this);
        // Must run before any preference is read below, including the reads in showStartScreen and
        // handleIntent.
        PreferenceUtils.getInstance().init(this);

        setContentView(R.layout.activity_doro_assistance_app);
        initView();
        // Runs on every creation, but only the permissions not yet granted are asked for. onCreate
        // does not wait for the answer.
        requestRuntimePermissions();

        // After a recreation the fragment manager has restored the screen, and the intent was
        // already handled.
        if (savedInstanceState != null) {
            currentFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.frame_container);
        }
        if (currentFragment == null) {
            // Without agreement, only the terms screen is shown. The service is not started and
            // the starting intent is not acted on.
            if (PreferenceUtils.getBoolean("IS_TERMS_ARGEE", false)) {
                startAssistanceService();
                if (!handleIntent(getIntent())) {
                    showStartScreen();
                }
            } else {
                switchToFragment(new TermsAndConditionsFragment());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Intents that arrive before the terms are agreed are ignored.
        if (PreferenceUtils.getBoolean("IS_TERMS_ARGEE", false)) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by CommonUtils.isApplicationBroughtToBackground: false while in front.
        PreferenceUtils.putBoolean("on_resume", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and stop both mark the app as in the background, and only onResume clears that
        // mark.
        PreferenceUtils.putBoolean("on_resume", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PreferenceUtils.putBoolean("on_resume", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.LIST_ACTIVITIES.remove(this);
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Back from the menu screens and the timer settings leads home; elsewhere it leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof InfoFragment
                || currentFragment instanceof PositionSharingFragment
                || currentFragment instanceof ServiceProviderBrandFragment
                || currentFragment instanceof InfoAboutFragment
                || currentFragment instanceof SafetyTimerFragment) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        toolBar = findViewById(R.id.tool_bar);
        imgToolBarIcon = (ImageView) findViewById(R.id.img_tool_bar_icon);
        txtToolBarTitle = (TextView) findViewById(R.id.txt_tool_bar_title);
        imgToolBarMenu = (ImageView) findViewById(R.id.img_tool_bar_menu);
        txtDeactivated = findViewById(R.id.txt_deactivated_mode);
        helpSafetyCountDown = new HelpPages((HelpView) findViewById(R.id.help_safety_count_down),
                R.array.help_safety_count_down_pages, null);
        // The count down help waits for the timer help to finish.
        helpSafetyTimer = new HelpPages((HelpView) findViewById(R.id.help_safety_timer),
                R.array.help_safety_timer_pages, helpSafetyCountDown);

        imgToolBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
    }

    /**
     * Asks for the permissions the service needs for the IMEI and the position (API 23+).
     */
    private void requestRuntimePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
            }
        }
    }

    /**
     * Called once the terms are agreed.
     */
    private void startAssistanceService() {
        // When STATUS is false the service is not started, and showHome then shows the deactivated
        // message.
        if (PreferenceUtils.getBoolean("STATUS", false)) {
            startService(new Intent(this, DoroAssistanceService.class));
        }
    }

    /**
     * Handles the actions sent by the receivers and the service.
     *
     * @return true when the intent put a screen up, false when the start screen is still needed
     */
    private boolean handleIntent(Intent intent) {
        // Without an action nothing is shown, so onCreate puts up the start screen.
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        String action = intent.getAction();
        LogUtils.d(TAG, "handleIntent " + action);
        switch (action) {
            case ACTION_ASSISTANCE_KEY:
                String alarmCode = intent.getStringExtra("BT_DEVICE_ALARM");
                // A key press without an alarm code falls back to the default code below.
                if (alarmCode == null) {
                    alarmCode = "1100";
                }
                triggerAssistanceKey(intent.getBooleanExtra("IS_BT_DEVICE", false), alarmCode);
                return true;
            case ACTION_ASSISTANCE_ALERT:
                // The service has already set the trigger source.
                showAssistanceAlert();
                return true;
            case ACTION_CHECK_LOCATION_SETTINGS:
                checkLocationSettings();
                // This only shows popups, so it returns false and onCreate still puts up the start
                // screen.
                return false;
            default:
                return false;
        }
    }

    /**
     * After the terms: the information page until "do not show again" is kept, then home.
     */
    private void showStartScreen() {
        // isCheckAskAgain turns true once ask_again has been saved in onInfoAboutContinue.
        if (!CommonUtils.isCheckAskAgain()) {
            switchToFragment(new InfoAboutFragment());
        } else {
            showHome();
        }
    }

    /**
     * Home while the service is activated (STATUS), the deactivated message otherwise.
     */
    private void showHome() {
        if (PreferenceUtils.getBoolean("STATUS", false)) {
            goToHome();
        } else {
            goToDeactivatedMode();
        }
    }

    /**
     * Shows the popup of the given type unless one of that type is already open.
     */
    private void showPopup(int type) {
        for (PopupScreenFragment popup : listPopupFragment) {
            // Popups are matched by their TYPE argument. A popup without arguments never blocks a
            // new one.
            if (popup.getArguments() != null && popup.getArguments().getInt("TYPE") == type) {
                return;
            }
        }
        PopupScreenFragment popup = new PopupScreenFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        popup.setArguments(args);
        // Listed before the commit, so a second call in the same pass already sees it and adds no
        // duplicate.
        listPopupFragment.add(popup);
        // Allowing state loss lets the popup be added after onSaveInstanceState, when a plain
        // commit would throw. A commit made then may be lost if the activity is recreated.
        getFragmentManager().beginTransaction().add(popup, "PopupScreenFragment" + type).commitAllowingStateLoss();
    }

    /**
     * Warns about every setting that keeps alarms or positions from going out: airplane mode (4)
     * or no data connection (1), location off (2), Bluetooth off (3).
     */
    private void checkLocationSettings() {
        // At most one of popups 4 and 1 appears. Popups 2 and 3 are checked on their own.
        if (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            showPopup(4);
        } else if (!CommonUtils.isConnected(this)) {
            showPopup(1);
        }
        if (!CommonUtils.isLocationEnabled(this)) {
            showPopup(2);
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, so it gets no popup.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            showPopup(3);
        }
    }

    private void showMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, MENU_INFO, 1, R.string.info);
        menu.add(Menu.NONE, MENU_POSITION_SHARING, 2, R.string.position_sharing);
        menu.add(Menu.NONE, MENU_SERVICE_PROVIDER, 3, R.string.service_provider_brand);
        menu.add(Menu.NONE, MENU_INFO_ABOUT, 4, R.string.menu_information_about);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case MENU_INFO:
                        switchToFragment(new InfoFragment());
                        return true;
                    case MENU_POSITION_SHARING:
                        switchToFragment(new PositionSharingFragment());
                        return true;
                    case MENU_SERVICE_PROVIDER:
                        switchToFragment(new ServiceProviderBrandFragment());
                        return true;
                    case MENU_INFO_ABOUT:
                        switchToFragment(new InfoAboutFragment());
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Sets up the title bar; the menu button is shown only when showMenu is true and the service
     * is not deactivated.
     */
    public void makeToolBarStyle(boolean show, int iconRes, int titleRes, boolean showMenu) {
        toolBar.setVisibility(show ? View.VISIBLE : View.GONE);
        // 0 keeps the icon or title already set, so a caller may change just one of them.
        if (iconRes != 0) {
            imgToolBarIcon.setImageResource(iconRes);
        }
        if (titleRes != 0) {
            txtToolBarTitle.setText(titleRes);
        }
        // isDeactivated wins over showMenu, so the menu stays hidden in deactivated mode.
        imgToolBarMenu.setVisibility(showMenu && !isDeactivated ? View.VISIBLE : View.GONE);
    }

    /**
     * Colours the status bar like the title bar, or makes it transparent (API 21+).
     */
    @SuppressWarnings("deprecation")
    public void setColorStatusBar(boolean colored) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colored ? getResources().getColor(R.color.activities_bar_background) : Color.TRANSPARENT);
        }
    }

    /**
     * Replaces the shown screen. The new fragment becomes current before the old one is stopped,
     * because stopping the count down screen reports back through onSafetyTimerStopButtonClick.
     * The alert screen is also shown over the lock screen.
     */
    public void switchToFragment(BaseFragment fragment) {
        BaseFragment previous = currentFragment;
        currentFragment = fragment;
        if (previous != null) {
            previous.stopAllActivities();
        }
        if (fragment instanceof AssistanceAlertFragment) {
            // The lock screen flags follow the fragment. They are set for the alert and cleared
            // for every other screen, so no other screen stays over the lock screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        LogUtils.d(TAG, "switchToFragment " + fragment.getKeyFragment());
        // The key becomes the fragment's tag. Allowing state loss matters because a switch can
        // follow an intent that arrives while the activity is stopped.
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, fragment.getKeyFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Shows a new alert screen; its constructor records the alarm time, so it is made only now.
     */
    private void showAssistanceAlert() {
        switchToFragment(new AssistanceAlertFragment());
    }

    public void showHelpSafetyTimer(int pages) {
        // Nothing is shown once the user has closed a help, or for a page count of zero or less.
        if (isHelpSkip || pages <= 0) {
            return;
        }
        helpSafetyTimer.start(pages);
        helpSafetyTimer.show();
    }

    /**
     * Waits for the safety timer help when that is on screen.
     */
    public void showHelpSafetyCountDown(int pages) {
        if (isHelpSkip || pages <= 0) {
            return;
        }
        // start is still called while the timer help is up, so the timer help's last click can
        // bring this one up.
        helpSafetyCountDown.start(pages);
        if (helpSafetyTimer.view.getVisibility() != View.VISIBLE) {
            helpSafetyCountDown.show();
        }
    }

    private void skipHelp() {
        // hide sets pages to 0, so neither help can be started again by the other's last click.
        isHelpSkip = true;
        helpSafetyTimer.hide();
        helpSafetyCountDown.hide();
    }

    /**
     * One help overlay and its page; pages is 0 while it is not in use. Its control button turns
     * the page, and after the last page hides it and starts the next help when that is waiting.
     */
    private class HelpPages implements HelpView.OnDetailHelpListener {

        private final HelpView view;
        private final int textsRes;
        private final HelpPages next;
        private int page = 0;
        private int pages = 0;

        HelpPages(HelpView view, int textsRes, HelpPages next) {
            this.view = view;
            this.textsRes = textsRes;
            this.next = next;
            view.setControlIcon(android.R.drawable.ic_media_next);
            view.setOnDetailHelpListener(this);
        }

        void start(int pages) {
            this.pages = pages;
            // start only prepares the help; show puts it on screen.
            page = 1;
        }

        /**
         * Page numbers start at 1; pages beyond the texts given repeat the last text.
         */
        void show() {
            String[] texts = getResources().getStringArray(textsRes);
            // Example: page 3 with two texts shows texts[1]. The array must hold at least one
            // text, and page is always at least 1 here.
            view.setTextDetail(texts[Math.min(page, texts.length) - 1]);
            view.setPage(page + "/" + pages);
            // The last page's button reads done, and its click then hides the help.
            view.setControlText(getString(page < pages ? R.string.help_next : R.string.help_done));
            view.setControlVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }

        void hide() {
            view.setVisibility(View.GONE);
            // pages 0 marks the help as unused, which onClickControl checks before starting the
            // next one.
            pages = 0;
        }

        /**
         * Closing either help ends both for the life of the activity.
         */
        @Override
        public void onClose() {
            skipHelp();
        }

        @Override
        public void onClickControl(View v) {
            if (page < pages) {
                page++;
                show();
            } else {
                hide();
                // The next help starts only when start was called for it and it has not been
                // hidden since.
                if (next != null && next.pages > 0) {
                    next.page = 1;
                    next.show();
                }
            }
        }
    }

    public void showAlertGps() {
        showPopup(2);
    }

    public void goToHome() {
        // Reset before the switch, because makeToolBarStyle reads it to decide whether the menu
        // shows.
        isDeactivated = false;
        txtDeactivated.setVisibility(View.GONE);
        switchToFragment(new HomeScreenFragment());
    }

    /**
     * Home covered by the deactivated message, without the menu, until goToHome.
     */
    public void goToDeactivatedMode() {
        isDeactivated = true;
        txtDeactivated.setVisibility(View.VISIBLE);
        // Hidden at once. makeToolBarStyle keeps it hidden while isDeactivated is set.
        imgToolBarMenu.setVisibility(View.GONE);
        switchToFragment(new HomeScreenFragment());
    }

    /**
     * Alarm key of the phone (source 1) or of a Bluetooth accessory (source 2).
     */
    public void triggerAssistanceKey(boolean isBtDevice, String alarmCode) {
        LogUtils.d(TAG, "triggerAssistanceKey " + isBtDevice + " " + alarmCode);
        // Source and code are static and are set before the alert screen is made, as the service
        // also does before ACTION_ASSISTANCE_ALERT.
        Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = isBtDevice ? 2 : 1;
        Constant.ALARM_TRIGGER_CODE.TRIGGER_CODE = alarmCode;
        showAssistanceAlert();
    }

    @Override
    public void onTermsAgreeButtonClick() {
        startAssistanceService();
        showStartScreen();
    }

    @Override
    public void onInfoAboutContinue(boolean isSave) {
        // Read by CommonUtils.isCheckAskAgain: true stops the information page and the help.
        if (isSave) {
            // false is never written here, so once saved the choice stays.
            PreferenceUtils.putBoolean("ask_again", true);
        }
        showHome();
    }

    @Override
    public void onInfoOKButtonClick() {
        showHome();
    }

    @Override
    public void onServiceProviderClose() {
        showHome();
    }

    @Override
    public void onPositionSharingSaveButtonClick() {
        showHome();
    }

    @Override
    public void onHomeAssistanceAlertButtonClick() {
        // Reset so that a source left from an earlier alert is not carried into this one.
        Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = 0;
        showAssistanceAlert();
    }

    @Override
    public void onAssistanceAlertCancelButtonClick(int alarmCode) {
        LogUtils.d(TAG, "alert cancelled " + alarmCode);
        showHome();
    }

    /**
     * The countdown ran out: the service sends the alarm with this code.
     */
    @Override
    public void onAssistanceAlertFinish(int exitCode) {
        LogUtils.d(TAG, "alert finished " + exitCode);
        // Without a running service no alarm is sent, but the screen still goes home.
        if (DoroAssistanceService.getInstance() != null) {
            DoroAssistanceService.getInstance().onAssistanceKeyTrigger(exitCode);
        }
        showHome();
    }

    @Override
    public void onHomeSafetyTimerButtonClick() {
        switchToFragment(new SafetyTimerFragment());
    }

    /**
     * The safety timer ran out (source 4).
     */
    @Override
    public void onSafetyTimerAlarmButtonClick() {
        Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = 4;
        showAssistanceAlert();
    }

    @Override
    public void onSafetyTimerAssistanceAlertButtonClick() {
        Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = 7;
        showAssistanceAlert();
    }

    /**
     * Stops the timer in the service; goes home only when the count down screen is still the
     * current one, not when it is being replaced.
     */
    @Override
    public void onSafetyTimerStopButtonClick() {
        if (DoroAssistanceService.getInstance() != null) {
            DoroAssistanceService.getInstance().stopCountdownSafetyTimer();
        }
        if (currentFragment instanceof SafetyCountDownFragment) {
            showHome();
        }
    }

    @Override
    public void onUpdateDisplaytimer(long timeLeft) {
        // The safety timer screen shows the time itself.
    }

    @Override
    public void onSafetyTimerStartButtonClick(long time) {
        // Forwarded only while the timer settings screen is current; otherwise the click is
        // dropped.
        if (currentFragment instanceof SafetyTimerFragment) {
            ((SafetyTimerFragment) currentFragment).onSafetyTimerStartButtonClick(time);
        }
    }
}
