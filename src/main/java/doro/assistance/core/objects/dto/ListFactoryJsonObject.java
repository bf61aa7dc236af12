/*
 * Wraps a list of FactoryJsonObject items, starting from an empty ArrayList so the getter returns
 * a non-null list until a setter replaces it. All three serializers return null, so callers reach
 * the list only through the getter.
 */
package doro.assistance.core.objects.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ListFactoryJsonObject implements DoroObject {

    private List<FactoryJsonObject> factoryJsonObjectList;

    public ListFactoryJsonObject() {
        this.factoryJsonObjectList = new ArrayList<>();
    }

    public List<FactoryJsonObject> getFactoryJsonObjectList() {
        return factoryJsonObjectList;
    }

    public void setFactoryJsonObjectList(List<FactoryJsonObject> factoryJsonObjectList) {
        this.factoryJsonObjectList = factoryJsonObjectList;
    }

    @Override
    public String toXmlString() {
        return null;
    }

    @Override
    public String toDoroXmlString() {

        return null;
    }

    @Override
    public String toJsonString() throws JSONException {
        return null;
    }
}
