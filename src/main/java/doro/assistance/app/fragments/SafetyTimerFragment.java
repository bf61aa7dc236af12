/*
 * Lets the user pick a countdown length in whole minutes and then starts the countdown. The user
 * can tap one of three preset rows (15, 30 or 45 minutes) or step the value up or down one minute,
 * within 1 to 60 minutes. The chosen length lives in mMainTime, and updateCurrentTimer copies it
 * into the CURRENT_TIMER preference, redraws the minute readout and reports it to the button
 * listener. Views are bound in onActivityCreated and values are drawn in onResume, so initData
 * relies on initView having found the text views. The start button reads the stored preference and
 * passes it to the listener, or to onSafetyTimerStartButtonClick, which hands it to the assistance
 * service and swaps in the countdown screen.
 */
package doro.assistance.app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

/**
 * Handle user interactions and display on the safety timer screen.
 */
public class SafetyTimerFragment extends BaseFragment implements
		View.OnClickListener {
	// private members
	private final String TAG = getClass().getSimpleName();
	/**
	 * Preset durations in milliseconds: 15 minutes is 900000, 30 minutes is 1800000 and 45 minutes
	 * is 2700000.
	 */
	private final long mFirstTime = 15 * 60 * 1000; // 15 * 60 * 1000
	private final long mSecondTime = 30 * 60 * 1000; // 30 * 60 * 1000
	private final long mThirdTime = 45 * 60 * 1000; // 45 * 60 * 1000
	/**
	 * Currently selected duration in milliseconds. The 10-minute start value is only what
	 * onActivityCreated stores, and onResume replaces it with 15 minutes through initData.
	 */
	private long mMainTime = 10 * 60 * 1000; // default time
	private TextView txtTimeContent = null;
	private TextView txtFirstTimerDefined = null;
	private TextView txtSecondTimerDefined = null;
	private TextView txtThirdTimerDefined = null;
	private Dialog dialog;

	public SafetyTimerFragment() {
		this.setKeyFragment("SafetyTimerFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_safety_timer_layout,
				container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof DoroAssistanceAppActivity) {
			((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(
					true,
					R.drawable.ico_header_timer,
					R.string.safety_timer,
					true);
		}
		initView();
		// Seeds CURRENT_TIMER with mMainTime, which is 10 minutes at this point; initData in the
		// following onResume overwrites it with 15 minutes.
		PreferenceUtils.putLong("CURRENT_TIMER", mMainTime);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rel_safety_timer_first_predefined_timer:
			updateCurrentTimer(mFirstTime);
			break;

		case R.id.rel_safety_timer_second_predefined_timer:
			updateCurrentTimer(mSecondTime);
			break;

		case R.id.rel_safety_timer_third_predefined_timer:
			updateCurrentTimer(mThirdTime);
			break;

		case R.id.img_increase_timer:
			// upper limit: 60 minutes
			if (mMainTime >= 3600000L) {
				return;
			}
			// Each step is 60000 ms (one minute): from 900000 one tap gives 960000, shown as 16,
			// and at 3600000 further taps return without any change.
			mMainTime += 60000L;

			updateCurrentTimer(mMainTime);
			break;

		case R.id.img_decrease_timer:
			// lower limit: 1 minute
			if (mMainTime <= 60000L) {
				return;
			}
			// From 120000 one tap gives 60000, shown as 01; at 60000 the guard returns, so the
			// value never drops below one minute.
			mMainTime -= 60000L;

			updateCurrentTimer(mMainTime);
			break;

		case R.id.btn_safety_timer_start:

			// The duration comes from the CURRENT_TIMER preference, with mMainTime as the fallback
			// when nothing is stored; with no listener attached, the fragment starts the timer
			// itself.
			if (mButtonListener != null) {
				mButtonListener
						.onSafetyTimerStartButtonClick(PreferenceUtils.getLong(
								"CURRENT_TIMER", mMainTime));
			} else {
				onSafetyTimerStartButtonClick(PreferenceUtils.getLong(
						"CURRENT_TIMER", mMainTime));
			}
			break;
		}

	}

	/**
	 * Starts safety timer.
	 *
	 * @param duration countdown duration in milliseconds
	 */
	public void onSafetyTimerStartButtonClick(long duration) {
		SafetyCountDownFragment countDownFragment = new SafetyCountDownFragment();
		if (DoroAssistanceService.getInstance() != null)
			DoroAssistanceService.getInstance().durationTime = duration;
		if (DoroAssistanceAppActivity.getInstance() != null) {
			DoroAssistanceAppActivity.getInstance().switchToFragment(countDownFragment);
		}
		if (DoroAssistanceService.getInstance() != null)
			DoroAssistanceService.getInstance().setIsInitNotificationView(false);
		// Only smode values "2" or "3" fire the service key trigger; TextUtils.isEmpty also treats
		// a null smode as empty, so that case skips it too.
		if (DoroAssistanceService.getInstance() != null
				&& !TextUtils.isEmpty(Constant.SETTING_OBJECT.getSmode())
				&& (Constant.SETTING_OBJECT.getSmode()
						.equals("2") || Constant.SETTING_OBJECT
							.getSmode()
							.equals("3"))) {
			DoroAssistanceService.getInstance().onAssistanceKeyTrigger(
					305);
		}
		// Help overlays for both the timer and the countdown screens appear only while the
		// do-not-ask-again check is off and help has not been skipped.
		if (DoroAssistanceAppActivity.getInstance() != null
				&& !CommonUtils.isCheckAskAgain()
				&& !DoroAssistanceAppActivity.getInstance().isHelpSkip) {
			DoroAssistanceAppActivity.getInstance().showHelpSafetyTimer(4);
			DoroAssistanceAppActivity.getInstance().showHelpSafetyCountDown(4);
		}
	}

	/**
	 * init view
	 */
	private void initView() {
		// Every lookup needs the inflated view; if getView() is null, no field is bound and no
		// click listener is set.
		if (getView() != null) {

			Button btnStart = (Button) getView().findViewById(
					R.id.btn_safety_timer_start);

			txtTimeContent = (TextView) getView().findViewById(
					R.id.txt_safety_timer_content);

			RelativeLayout relFirstTimer = (RelativeLayout) getView()
					.findViewById(
							R.id.rel_safety_timer_first_predefined_timer);

			RelativeLayout relSecondTimer = (RelativeLayout) getView()
					.findViewById(
							R.id.rel_safety_timer_second_predefined_timer);

			RelativeLayout relThirdTimer = (RelativeLayout) getView()
					.findViewById(
							R.id.rel_safety_timer_third_predefined_timer);

			ImageView imgIncreaseTimer = (ImageView) getView().findViewById(
					R.id.img_increase_timer);

			ImageView imgDecreaseTimer = (ImageView) getView().findViewById(
					R.id.img_decrease_timer);

			// init text for 3 pre-defined timers
			txtFirstTimerDefined = (TextView) getView().findViewById(
					R.id.txt_safety_timer_first_predefined_timer);

			txtSecondTimerDefined = (TextView) getView().findViewById(
					R.id.txt_safety_timer_second_predefined_timer);

			txtThirdTimerDefined = (TextView) getView().findViewById(
					R.id.txt_safety_timer_third_predefined_timer);

			// The fragment handles all these clicks itself, dispatched by view id in onClick.
			btnStart.setOnClickListener(this);

			relFirstTimer.setOnClickListener(this);
			relSecondTimer.setOnClickListener(this);
			relThirdTimer.setOnClickListener(this);

			imgIncreaseTimer.setOnClickListener(this);
			imgDecreaseTimer.setOnClickListener(this);
		}
	}

	private void initData() {
		// Each resume resets the selection to 15 minutes (900000 ms), discarding any earlier
		// choice, and redraws the preset labels.
		updateCurrentTimer(900000L);
		updatePredefinedTimer();
	}

	/**
	 * Render and store value of timer after user interaction
	 * 
	 * @param mainTime
	 *            current timer
	 */
	private void updateCurrentTimer(long mainTime) {

		// mMainTime is set before the null check, so the value is kept even before views exist;
		// the readout, listener call and preference write happen only once txtTimeContent is
		// bound.
		this.mMainTime = mainTime;

		if (txtTimeContent == null) {
			return;
		}

		long minutes = TimeUnit.MILLISECONDS.toMinutes(mainTime);

		// Values under 10 minutes get a leading zero: 540000 ms gives 9, shown as 09, while 900000
		// ms gives 15.
		String minutesText = (minutes < 10 ? "0" : "") + minutes;
		txtTimeContent.setText(minutesText);
		mButtonListener.onUpdateDisplaytimer(mainTime);

		// store to preference
		PreferenceUtils.putLong("CURRENT_TIMER", mMainTime);
	}

	/**
	 * update label 3 pre-defined timers.
	 */
	private void updatePredefinedTimer() {

		// Labels show the whole minutes of each preset: 900000 ms gives 15, 1800000 gives 30 and
		// 2700000 gives 45.
		long minutes = TimeUnit.MILLISECONDS.toMinutes(mFirstTime);

		String minutesText = (minutes < 0 ? "0" : "") + minutes;
		txtFirstTimerDefined.setText(minutesText);

		minutes = TimeUnit.MILLISECONDS.toMinutes(mSecondTime);
		minutesText = (minutes < 0 ? "0" : "") + minutes;
		txtSecondTimerDefined.setText(minutesText);

		minutes = TimeUnit.MILLISECONDS.toMinutes(mThirdTime);
		minutesText = (minutes < 0 ? "0" : "") + minutes;
		txtThirdTimerDefined.setText(minutesText);
	}

	/**
	 * gets value of set countdown time.
	 *
	 * @return countdown time in milliseconds
	 */
	public long getMainTime() {
		return mMainTime;
	}

	/**
	 * Gets click listener of safety timer screen.
	 *
	 */
	public View.OnClickListener getOnClickListener() {
		// Returns the fragment itself, so outside callers route clicks through the same id switch
		// in onClick.
		return this;
	}

	@Override
	public void stopAllActivities() {
	}
}
