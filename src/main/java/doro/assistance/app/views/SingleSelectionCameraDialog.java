/*
 * String list dialog for camera choices. It reads one of two string array resources, chosen by a
 * flag, and shows each item as a single-line TextView with fixed height, text size and padding.
 */
package doro.assistance.app.views;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import doro.assistance.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleSelectionCameraDialog extends SingleSelectionBaseDialog<String> {
    /**
     * Only read in getData, so it must be set before the dialog is created to take effect.
     */
    private boolean mShowDeleteOption;

    public void showDeleteOption(boolean showDeleteOption) {
        mShowDeleteOption = showDeleteOption;
    }

    @Override
    ArrayList<String> getData() {
        String[] array;
        if (mShowDeleteOption) {
            array = getResources().getStringArray(R.array.camera_with_delete_option);
        } else {
            array = getResources().getStringArray(R.array.camera);
        }
        // Arrays.asList gives a fixed-size view of the array. Copying it into an ArrayList gives a
        // resizable list of the declared return type.
        List<String> items = Arrays.asList(array);
        return new ArrayList<>(items);
    }

    @Override
    View getViewForItem(int position, View convertView) {
        // A new TextView is built on every call and convertView is ignored, so rows are not
        // recycled.
        TextView tv = new TextView(getActivity());

        // Set height
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getActivity().getResources().getInteger(R.integer.dialog_photo_height),
                getResources().getDisplayMetrics());
        // The integer resource is treated as dp and converted to pixels, then truncated by the int
        // cast. For example, 48 at density 2.0 becomes 96 px.
        tv.setHeight(height);

        // Single line text with ellipsis
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);

        // Set text size
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.dialog_photo_text_size));

        // Set vertical gravity
        tv.setGravity(Gravity.CENTER_VERTICAL);

        // Set padding
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getActivity().getResources().getInteger(R.integer.dialog_photo_padding),
                getResources().getDisplayMetrics());
        // The same dp-to-pixel conversion is applied, and the result is used on all four sides.
        tv.setPadding(padding, padding, padding, padding);

        // Set background
        tv.setBackgroundResource(R.drawable.selector_list_view);
        tv.setText(mData.get(position));
        return tv;
    }
}
