/*
 * Abstract single-choice list dialog: a subclass supplies the items and builds each row view.
 * onCreateDialog loads the items once into mData, attaches an inner adapter to a ListView that
 * hands row creation back to the subclass, and wraps the list in an AlertDialog. A tapped row
 * dismisses the dialog, then the optional listener gets the original click arguments.
 */
package doro.assistance.app.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import doro.assistance.app.R;

import java.util.ArrayList;

public abstract class SingleSelectionBaseDialog<T> extends DialogFragment {
    /**
     * Null until onCreateDialog runs. Subclasses read it by position in getViewForItem.
     */
    ArrayList<T> mData;

    private AdapterView.OnItemClickListener mListener;

    /**
     * Set an item click listener
     *
     * @param listener is an instance of AdapterView.OnItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Called once each time the dialog is created, so any flag it depends on must be set before
     * the dialog is shown.
     */
    abstract ArrayList<T> getData();

    /**
     * position indexes mData. convertView may be a recycled row and may be null.
     */
    abstract View getViewForItem(int position, View convertView);

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mData = getData();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, so the root gets no parent layout params and AlertDialog sizes
        // it.
        View view = inflater.inflate(R.layout.dialog_single_selection_base, null);
        DialogAdapter adapter = new DialogAdapter();
        ListView lv = (ListView) view.findViewById(R.id.lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, whether or not a listener is
                // set.
                dismiss();

                if (mListener != null) {
                    mListener.onItemClick(parent, view, position, id);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    private class DialogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns zero when mData is null, so the list stays empty instead of failing.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is also its id, so the listener's id equals its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getViewForItem(position, convertView);
        }
    }
}
