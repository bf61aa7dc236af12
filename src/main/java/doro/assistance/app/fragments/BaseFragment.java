/*
 * Base for screens hosted by the app activity. It requires the host to implement
 * IDoroEventListener: the host is stored on attach for button callbacks and dropped on detach. The
 * colored status bar is shown when the activity is created, and subclasses can hide it together
 * with the toolbar. Each subclass supplies stopAllActivities and names itself with setKeyFragment.
 */
package doro.assistance.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.listeners.IDoroEventListener;

public abstract class BaseFragment extends Fragment {
    
    protected IDoroEventListener mButtonListener;
    
    private String keyFragment;

    public abstract void stopAllActivities();


    public BaseFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setColorStatusBar(true);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other host fails with a ClassCastException.
        if (activity instanceof IDoroEventListener) {
            mButtonListener = (IDoroEventListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet IDoroEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that subclasses' null checks skip callbacks after detach.
        mButtonListener = null;
    }


    public String getKeyFragment() {
        return keyFragment;
    }

    public void setKeyFragment(String keyFragment) {
        this.keyFragment = keyFragment;
    }

    //--hides the toolbar and the colored status bar
    protected void hideToolBar() {
        if (getActivity() instanceof DoroAssistanceAppActivity) {
            ((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(false,0,0, false);
            setColorStatusBar(false);
        }
    }

    private void setColorStatusBar(boolean isShow) {
        ((DoroAssistanceAppActivity) getActivity()).setColorStatusBar(isShow);
    }

}
