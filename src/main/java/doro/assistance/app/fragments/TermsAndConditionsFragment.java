/*
 * Shows the terms and conditions as a bundled HTML page chosen by the device language, plus a
 * checkbox that enables or disables the agree button. Agreeing saves IS_TERMS_ARGEE as true in
 * preferences and then notifies the button listener. Declining finishes the host activity. Views
 * are bound and the page is loaded in onActivityCreated, so onCheckedChanged relies on btnAccept
 * having been found there.
 */
package doro.assistance.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

import java.util.Locale;

/**
 * Handle user interaction and display on the terms and conditions screen.
 */
public class TermsAndConditionsFragment extends BaseFragment implements View.OnClickListener, 
	CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Web view that displays the localized terms page from the app assets.
	 */
	private WebView txtTermDetail;
	private Button btnAccept;
	private Button btnDecline;
	private CheckBox chkAccept;
	
	public TermsAndConditionsFragment() {
		this.setKeyFragment("TermsAndConditionsFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_terms_conditions_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof DoroAssistanceAppActivity) {
			((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(true, R.drawable.ico_header_daa, R.string.app_name,
					false);
		}
		if (getView() != null) {
			btnAccept = (Button) getView().findViewById(R.id.terms_btn_agree);
			btnAccept.setOnClickListener(this);
			
			btnDecline = (Button) getView().findViewById(R.id.terms_btn_disagree);
			btnDecline.setOnClickListener(this);
			
			chkAccept = (CheckBox) getView().findViewById(R.id.terms_chk_agreement);
			// Each change of the checkbox sets btnAccept's enabled state to match it.
			chkAccept.setOnCheckedChangeListener(this);
		
			txtTermDetail = (WebView) getView().findViewById(R.id.terms_tv_agree);
			
			LinearLayout liLayout = (LinearLayout)getView().findViewById(R.id.linTerm);
			// On Android, registering even a null click listener marks the layout clickable, so
			// taps on it are consumed rather than reaching views behind it; haptic feedback for it
			// is switched off.
			liLayout.setOnClickListener(null);
			liLayout.setHapticFeedbackEnabled(false);
			
			// The page loads only when the view exists, after txtTermDetail has been bound.
			loadLocaleUrl();
			
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.terms_btn_agree:
			// The flag is saved before the listener runs, so agreement is recorded even when no
			// listener is attached.
			PreferenceUtils.putBoolean("IS_TERMS_ARGEE", true);
			if (mButtonListener != null) {
				mButtonListener.onTermsAgreeButtonClick();
			}
			break;
		case R.id.terms_btn_disagree:
			// Declining closes the whole host activity, not just this screen.
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the box disables Accept again, so the box must be ticked at the moment Accept
		// is tapped.
		btnAccept.setEnabled(isChecked);
	}
	
	private void loadLocaleUrl() {
		try {
			// Only the language code is matched, so fr_CA gets the French page and both no and nb
			// get the Norwegian page; any unlisted language falls to English.
			String lang = Locale.getDefault().getLanguage();
			switch (lang) {
	        case "en":
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_en.html");
	            break;
	        case "da":
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_da.html");
	            break;
	        case "de":
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_de.html");
	            break;
	        case "es":
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_es.html");
	            break;
	        case "fr":
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_fr.html");
	            break;
	        case "no":
	        case "nb":
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_no.html");
	            break;
	        case "nl":
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_nl.html");
	            break;
	        case "sv":
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_sv.html");
	            break;
	        default:
	            txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_en.html");
	            break;
        }
		} catch (Exception ex) {
			// On any exception the message is logged and the English page is loaded as the
			// fallback.
			LogUtils.e("LANGUAGE ERROR", ex.getMessage());
			txtTermDetail.loadUrl("file:///android_asset/terms_and_conditions_en.html");
		}
    }

	@Override
	public void stopAllActivities() {
	}
}
