/*
 * Lets the user set two boolean preferences, "UPPOER_POSITION_CHECK" for the see toggle and
 * "LOWER_POSITION_CHECK" for the check toggle. Each toggle sits in a row whose background shows
 * whether it is on. onActivityCreated wires the views, colours the rows from the stored values and
 * hooks up the save button. onResume then sets the toggles from the same preferences. Nothing is
 * stored until save is pressed; save writes both toggle states and then notifies mButtonListener.
 */
package doro.assistance.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.utils.PreferenceUtils;

/**
 * Fragment for syncing data about location when doing calling
 */

public class PositionSharingFragment extends BaseFragment implements ToggleButton.OnCheckedChangeListener {
    /**
     * mSeeTb is the row for the see toggle and mCheckTb the row for the check toggle;
     * onCheckedChanged recolours them.
     */
    private LinearLayout mSeeTb, mCheckTb;
    private ToggleButton mTgSee;
    private ToggleButton mTgCheck;

    public PositionSharingFragment() {
        setKeyFragment("PositionSharingFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_position_sharing_layout,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof DoroAssistanceAppActivity) {
            ((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(true, R.drawable.ico_header_position, R.string.position_sharing, false);
        }
        // The fields are assigned only when a view exists; onResume checks for this case.
        if (getView() != null) {
            mSeeTb = (LinearLayout)getView().findViewById(R.id.fragment_position_sharing_layout_see);
            mCheckTb = (LinearLayout)getView().findViewById(R.id.fragment_position_sharing_layout_check);
            mTgCheck = (ToggleButton)getView().findViewById(R.id.fragment_position_sharing_layout_check_toggle);
            mTgCheck.setOnCheckedChangeListener(this);
            mTgSee = (ToggleButton)getView().findViewById(R.id.fragment_position_sharing_layout_see_toggle);
            mTgSee.setOnCheckedChangeListener(this);
            // The stored value, or false when the key is absent, picks the enabled or disabled
            // background before the toggles are set in onResume.
            mCheckTb.setBackgroundResource(PreferenceUtils.getInstance().getBoolean("LOWER_POSITION_CHECK", false) ? R.drawable.fragment_position_sharing_background_enable : R.drawable.fragment_position_sharing_background_disable);
            mSeeTb.setBackgroundResource(PreferenceUtils.getInstance().getBoolean("UPPOER_POSITION_CHECK", false) ? R.drawable.fragment_position_sharing_background_enable : R.drawable.fragment_position_sharing_background_disable);
            ((Button) getView().findViewById(R.id.fragment_position_sharing_layout_save_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These keys must match exactly the ones read in onActivityCreated and
                    // onResume, or the saved states would not be read back.
                    PreferenceUtils.getInstance().putBoolean("UPPOER_POSITION_CHECK", mTgSee.isChecked());
                    PreferenceUtils.getInstance().putBoolean("LOWER_POSITION_CHECK", mTgCheck.isChecked());
                    if (mButtonListener != null) {
                        mButtonListener.onPositionSharingSaveButtonClick();
                    }
                }
            });
        }
    }

    @Override
    public void stopAllActivities() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle recolours only its own row; events from any other view id are ignored.
        int id = buttonView.getId();
        switch (id) {
            case R.id.fragment_position_sharing_layout_check_toggle:
                if (isChecked) {
                    mCheckTb.setBackgroundResource(R.drawable.fragment_position_sharing_background_enable);
                } else {
                    mCheckTb.setBackgroundResource(R.drawable.fragment_position_sharing_background_disable);
                }
                break;
            case R.id.fragment_position_sharing_layout_see_toggle:
                if (isChecked) {
                    mSeeTb.setBackgroundResource(R.drawable.fragment_position_sharing_background_enable);
                } else {
                    mSeeTb.setBackgroundResource(R.drawable.fragment_position_sharing_background_disable);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when onActivityCreated had no view, so the toggle fields were never
        // assigned.
        if (null == mTgCheck || null == mTgSee) return;
        // Here an absent key defaults to true, whereas onActivityCreated used false; setChecked
        // fires onCheckedChanged when it changes a toggle's state, and that recolours the row.
        mTgCheck.setChecked(PreferenceUtils.getInstance().getBoolean("LOWER_POSITION_CHECK", true));
        mTgSee.setChecked(PreferenceUtils.getInstance().getBoolean("UPPOER_POSITION_CHECK", true));
    }
}
