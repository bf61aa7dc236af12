/*
 * Shows a full-screen, transparent, title-less dialog with one of four warnings: data traffic,
 * GPS, Bluetooth or airplane mode. The integer "TYPE" argument selects the warning, and each
 * warning's text is formatted with the expanded app name. onCreateDialog reads the argument, fills
 * the views through initView and makes the OK button dismiss the dialog. onStart stretches the
 * window to full screen. onDismiss removes this fragment from the host activity's
 * listPopupFragment before the default dismissal runs.
 */
package doro.assistance.app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;

public class PopupScreenFragment extends DialogFragment {
    private Button btnPopupScreenOk;
    private TextView textViewPopup;
    private ImageView imageViewPopup;
    /**
     * Values 1 to 4 select a warning; any other value, including the default 0, leaves the
     * layout's own content untouched.
     */
    private int type = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_popup_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Arguments must be set before the dialog is created; a bundle without "TYPE" yields 0 and
        // shows no warning content.
        type = getArguments().getInt("TYPE");
        // Runs after setContentView so findViewById can find the views, and before the listener
        // below because it assigns btnPopupScreenOk.
        initView(dialog);
        btnPopupScreenOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // In onStart the dialog's window is in use, so the MATCH_PARENT size set here makes it
            // cover the full screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void initView(Dialog dialog) {
        btnPopupScreenOk = (Button) dialog.findViewById(R.id.btn_popup_screen_ok);
        textViewPopup = (TextView) dialog.findViewById(R.id.text_view_popup);
        imageViewPopup = (ImageView) dialog.findViewById(R.id.image_view_popup_screen);
        // For example, a type of 3 shows the Bluetooth icon and the Bluetooth warning text.
        switch (type) {
            case 1:
                imageViewPopup.setImageResource(R.drawable.ico_popup_data);
                textViewPopup.setText(formatAppString(R.string.popup_data_traffic_warning));
                break;
            case 2:
                imageViewPopup.setImageResource(R.drawable.ico_popup_gps);
                textViewPopup.setText(formatAppString(R.string.popup_gps_warning));
                break;
            case 3:
                imageViewPopup.setImageResource(R.drawable.ico_popup_bluetooth);
                textViewPopup.setText(formatAppString(R.string.popup_bluetooth_warning));
                break;
            case 4:
                imageViewPopup.setImageResource(R.drawable.ico_popup_flight);
                textViewPopup.setText(formatAppString(R.string.popup_airplane_mode_warning));
                break;
            default:
                break;
        }
    }

    @NonNull
    private String formatAppString(@StringRes int resId) {
        // The warning string is a format pattern, and app_name_expanded is passed as its first
        // argument.
        return getString(resId, getString(R.string.app_name_expanded));
    }

    /**
     * Returns the type read from the arguments, or 0 if onCreateDialog has not run yet.
     */
    public int getType() {
        return type;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null listPopupFragment makes remove throw a NullPointerException; it is caught and
        // printed, and the dismissal still goes ahead.
        if (getActivity() instanceof DoroAssistanceAppActivity) {
            try {
                ((DoroAssistanceAppActivity) getActivity()).listPopupFragment.remove(this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Called after the removal so the default dismissal still happens whatever the host is.
        super.onDismiss(dialog);
    }


}
