/*
 * Shows a localized HTML page from the app's assets in a WebView, with a checkbox and a continue
 * button beneath it. onCreateView inflates the layout, loads the page matching the default
 * locale's language, and links the checkbox to the isNotRepeat flag. The continue button passes
 * that flag to mButtonListener.onInfoAboutContinue. onActivityCreated then styles the host toolbar
 * when the host is a DoroAssistanceAppActivity. stopAllActivities has nothing to stop here.
 */
package doro.assistance.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.utils.LogUtils;

import java.util.Locale;

/**
 * Fragment Show Information About
 */

public class InfoAboutFragment extends BaseFragment {

    private Button btnContinue;
    private WebView webViewInformationAboutDaa;
    private CheckBox checkBox;
    /**
     * Mirrors the checkbox; it starts false, so pressing continue without touching the checkbox
     * reports false.
     */
    boolean isNotRepeat = false;
    public InfoAboutFragment() {
        setKeyFragment("InfoAboutFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_about_layout, container,false);
        webViewInformationAboutDaa = (WebView) view.findViewById(R.id.web_view_information_about_daa);
        // Must run after the WebView field is assigned on the line above, because loadLocalUrl
        // dereferences it.
        loadLocalUrl();
        btnContinue = (Button) view.findViewById(R.id.btn_information_about_continue);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox_information_about);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads isNotRepeat at click time, so the value sent is whatever the checkbox last
                // set.
                mButtonListener.onInfoAboutContinue(isNotRepeat);
            }
        });
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every check change overwrites the flag, so it always matches the checkbox's
                // current state.
                isNotRepeat = isChecked;
            }
        });
        return view;
    }

    @Override
    public void stopAllActivities() {

    }

    private void loadLocalUrl() {
        try {
            // getLanguage gives only the language part of the locale, so German Austria and German
            // Germany both produce "de" and load the German page.
            String local = Locale.getDefault().getLanguage();
            switch (local) {
                case "en":
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_en.html");
                    break;
                case "da":
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_da.html");
                    break;
                case "de":
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_de.html");
                    break;
                case "es":
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_es.html");
                    break;
                case "fr":
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_fr.html");
                    break;
                // Both "nb" and "no" fall through to the same Norwegian page.
                case "nb":
                case "no":
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_no.html");
                    break;
                case "nl":
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_nl.html");
                    break;
                case "sv":
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_sv.html");
                    break;
                // Any language without its own page, for example "it", gets the English page.
                default:
                    webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_en.html");
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown while reading the locale or loading a page is logged, and the
            // English page is loaded instead.
            LogUtils.e("LANGUAGE ERROR", e.getMessage());
            webViewInformationAboutDaa.loadUrl("file:///android_asset/information_about_daa_en.html");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is styled only when the host is DoroAssistanceAppActivity; any other host
        // keeps its own toolbar.
        if (getActivity() instanceof DoroAssistanceAppActivity) {
            ((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(true, R.drawable.ico_header_daa, R.string.app_name, false);
        }
    }
}
