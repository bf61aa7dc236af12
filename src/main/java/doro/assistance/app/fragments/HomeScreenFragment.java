/*
 * Home screen with two buttons that forward clicks to the host listener. When the activity is
 * created it shows the toolbar with the app icon and title. On each resume it enables or hides the
 * buttons from the global settings. A layout listener watches for an open soft keyboard, hides it
 * and then unregisters itself.
 */
package doro.assistance.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;

public class HomeScreenFragment extends BaseFragment implements View.OnClickListener {

    public HomeScreenFragment() {
        // Key the host can use to identify this fragment.
        setKeyFragment("HomeScreenFragment");

    }

    LinearLayout btnAssistanceAlert, btnSafetyTimer;
    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_screen_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof DoroAssistanceAppActivity) {
            ((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(true, R.drawable.ico_header_daa, R.string.app_name, true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reverts the phone unlock that the alert screen sets, in case the home screen follows it.
        CommonUtils.removeUnlockPhone(getActivity());

        if (view != null) {
            rootView = view.findViewById(R.id.root_view);
            btnAssistanceAlert = (LinearLayout) view.findViewById(R.id.home_screen_btn_assistance_alert);
            btnAssistanceAlert.setOnClickListener(this);

            btnSafetyTimer = (LinearLayout) view.findViewById(R.id.home_screen_btn_safety_timer);
            btnSafetyTimer.setOnClickListener(this);
            // The listener stays registered for every layout pass until it first finds the
            // keyboard open.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on each resume, so settings changed while the screen was away take effect.
        updateUI();
    }

    public void updateUI() {
        // Does nothing until settings are loaded and both buttons are bound in onViewCreated.
        if (Constant.SETTING_OBJECT != null && btnAssistanceAlert != null && btnSafetyTimer != null) {
            String amber = Constant.SETTING_OBJECT.getAmber();
            // The safety timer button is hidden when amber is "off" in any letter case or smode is
            // "5". INVISIBLE keeps its space in the layout.
            if ((!TextUtils.isEmpty(amber) && amber.toLowerCase().equals("off")) ||
                    Constant.SETTING_OBJECT.getSmode().equals("5")) {
                btnSafetyTimer.setEnabled(false);
                btnSafetyTimer.setVisibility(View.INVISIBLE);
            } else {
                btnSafetyTimer.setEnabled(true);
                btnSafetyTimer.setVisibility(View.VISIBLE);
            }

            String emc = Constant.SETTING_OBJECT.getEmc();
            // When emc is "off" the assistance button is only disabled and stays visible.
            // Otherwise it is enabled and the stale running flag is cleared.
            if (!TextUtils.isEmpty(emc) && emc.toLowerCase().equals("off")) {
                btnAssistanceAlert.setEnabled(false);
            } else {
                btnAssistanceAlert.setEnabled(true);
                PreferenceUtils.putBoolean("IS_ASSISTANCE_ALERT_RUNNING", false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home_screen_btn_assistance_alert:
                // Clicks are dropped while detached, because mButtonListener is null then.
                if (mButtonListener != null) {
                    mButtonListener.onHomeAssistanceAlertButtonClick();
                }
                break;
            case R.id.home_screen_btn_safety_timer:
                if (mButtonListener != null) {
                    mButtonListener.onHomeSafetyTimerButtonClick();
                }
                break;
        }
    }


    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Compares the window's root view height with this view's height: 1920 against 1100
            // gives 820, which is over 200, so the keyboard is treated as open. The keyboard is
            // then toggled hidden and the listener removed.
            int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
            if (heightDiff > 200) { // if more than 200 pixels, its probably a keyboard...
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    @Override
    public void stopAllActivities() {
    }
}
