/*
 * Shows a fixed info layout whose text scrolls inside its own TextView, with a button that reports
 * back through mButtonListener.onInfoOKButtonClick. Views are wired in onActivityCreated rather
 * than in onCreateView, after the host toolbar is given the info icon and title.
 */
package doro.assistance.app.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;

/**
 * Simple Fragment for Info
 */

public class InfoFragment extends BaseFragment implements View.OnClickListener{

    public InfoFragment() {
        setKeyFragment("InfoFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_layout,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof DoroAssistanceAppActivity) {
            ((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(true, R.drawable.ico_header_info, R.string.info, false);
        }
        // Views are only looked up when the fragment has a view; otherwise nothing is wired.
        if (getView() != null) {
            ((TextView)getView().findViewById(R.id.fragment_info_tv)).setMovementMethod(new ScrollingMovementMethod());
            ((Button)getView().findViewById(R.id.fragment_info_btn)).setOnClickListener(this);
        }
    }

    @Override
    public void stopAllActivities() {

    }

    @Override
    public void onClick(View v) {
        // Only the info button is handled, and the click is dropped when no mButtonListener is
        // set.
        if (v.getId() == R.id.fragment_info_btn) {
            if (mButtonListener != null) {
                mButtonListener.onInfoOKButtonClick();
            }
        }
    }
}
