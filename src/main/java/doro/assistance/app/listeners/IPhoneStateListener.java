/*
 * Telephony callbacks that pass a new signal level or an updated list of CellInfo entries.
 */
package doro.assistance.app.listeners;

import android.telephony.CellInfo;

import java.util.List;

public interface IPhoneStateListener {
    void onSignalStrengthChange(int level);

    void onCellInfoChanged(List<CellInfo> cellInfos);
}
