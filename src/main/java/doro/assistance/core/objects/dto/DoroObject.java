/*
 * Contract for the three string serializations implemented by the DTOs in this package.
 */
package doro.assistance.core.objects.dto;

import org.json.JSONException;

public interface DoroObject {

    public String toXmlString();

    public String toDoroXmlString();

    public String toJsonString() throws JSONException;
}
