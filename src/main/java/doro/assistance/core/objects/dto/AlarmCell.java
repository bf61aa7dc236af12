/*
 * Holds the values of one cell and writes them as a <Cell> XML element or a JSON object. Every
 * field is an optional string, and both forms test each one with Strings.isEmpty and skip it when
 * empty. The one difference is that the XML form always writes Mc and Mn, while the JSON form
 * leaves out any empty key. Example: with only cellId "123" set, the XML is
 * <Cell><Id>123<\Id><Mc><\Mc><Mn><\Mn><\Cell> and the JSON is {"id":"123"}.
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmCell {
    private String rt;
    private String cellId;
    private String mc;
    private String mn;
    private String la;
    private String rxl;
    private String ta;
    private String sc;
    private String rxc;

    /**
     * Builds the <Cell> element; Mc and Mn are always written, the other tags only when set.
     */
    public String toDoroXMLString() {
        // Tags are appended in a fixed order (Rt, Id, Mc, Mn, La, RxL, Ta, Sc, RxC), whichever of
        // them are set.
        StringBuilder alCellString = new StringBuilder();
        alCellString.append(Strings.isEmpty(rt) ? "" : String.format("<Rt>%s<\\Rt>", rt));
        alCellString.append(Strings.isEmpty(cellId) ? "" : String.format("<Id>%s<\\Id>", cellId));
        // Mc and Mn are written even when unset, then empty.
        alCellString.append(String.format("<Mc>%s<\\Mc>", Strings.isEmpty(mc) ? "" : mc));
        alCellString.append(String.format("<Mn>%s<\\Mn>", Strings.isEmpty(mn) ? "" : mn));
        alCellString.append(Strings.isEmpty(la) ? "" : String.format("<La>%s<\\La>", la));
        alCellString.append(Strings.isEmpty(rxl) ? "" : String.format("<RxL>%s<\\RxL>", rxl));
        alCellString.append(Strings.isEmpty(ta) ? "" : String.format("<Ta>%s<\\Ta>", ta));
        alCellString.append(Strings.isEmpty(sc) ? "" : String.format("<Sc>%s<\\Sc>", sc));
        alCellString.append(Strings.isEmpty(rxc) ? "" : String.format("<RxC>%s<\\RxC>", rxc));
        if (Strings.isEmpty(alCellString.toString())) return "";
        return String.format("<Cell>%s<\\Cell>", alCellString.toString());
    }

    /**
     * Keys are lower-case and the cell id goes under "id"; a cell with every field empty gives an
     * empty object, never null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject alCell = new JSONObject();
        if (!Strings.isEmpty(rt)) alCell.put("rt", rt);
        if (!Strings.isEmpty(cellId)) alCell.put("id", cellId);
        if (!Strings.isEmpty(mc)) alCell.put("mc", mc);
        if (!Strings.isEmpty(mn)) alCell.put("mn", mn);
        if (!Strings.isEmpty(la)) alCell.put("la", la);
        if (!Strings.isEmpty(rxl)) alCell.put("rxl", rxl);
        if (!Strings.isEmpty(ta)) alCell.put("ta", ta);
        if (!Strings.isEmpty(sc)) alCell.put("sc", sc);
        if (!Strings.isEmpty(rxc)) alCell.put("rxc", rxc);

        return alCell;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getLa() {
        return la;
    }

    public void setLa(String la) {
        this.la = la;
    }

    public String getRxl() {
        return rxl;
    }

    public void setRxl(String rxl) {
        this.rxl = rxl;
    }

    public String getTa() {
        return ta;
    }

    public void setTa(String ta) {
        this.ta = ta;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public String getRxc() {
        return rxc;
    }

    public void setRxc(String rxc) {
        this.rxc = rxc;
    }
}
