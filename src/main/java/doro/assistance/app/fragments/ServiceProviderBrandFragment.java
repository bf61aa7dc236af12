/*
 * Shows a service provider brand screen whose only control is a close button. A click on that
 * button is passed to the shared button listener, and nothing happens when no listener is
 * attached.
 */
package doro.assistance.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;

/**
 * Handle user interaction and display on the service provider brand screen.
 */
public class ServiceProviderBrandFragment extends BaseFragment implements View.OnClickListener {

	public ServiceProviderBrandFragment() {
		this.setKeyFragment("ServiceProviderBrandFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_provider_brand, container, false);
		// The close button is wired in onCreateView on the freshly inflated view, so it is ready
		// before onActivityCreated runs.
		Button btnClose = (Button) view.findViewById(R.id.btn_service_provider_close);
		btnClose.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Toolbar styling is applied only when the host is DoroAssistanceAppActivity; other hosts
		// leave the toolbar untouched.
		if (getActivity() instanceof DoroAssistanceAppActivity) {
			((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(true, R.drawable.ico_header_info, R.string.service_provider_brand,
					false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_service_provider_close:
			if (mButtonListener != null) {
				mButtonListener.onServiceProviderClose();
			}
			break;
		}
	}

	@Override
	public void stopAllActivities() {
	}
}
