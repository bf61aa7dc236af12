/*
 * Parses a remote configuration command into a RemoteJsonObject. It holds a numeric
 * acknowledgement id, an optional "read" list of strings, and an optional "write" list of
 * name/value entries, each with an optional modification time. Each optional list is attached only
 * when its member is present and not JSON null.
 */
package doro.assistance.core.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.FactoryJsonObject;
import doro.assistance.core.objects.dto.ListFactoryJsonObject;
import doro.assistance.core.objects.dto.RemoteJsonObject;

import java.util.ArrayList;
import java.util.List;

public class JsonRemoteConfigurationParser extends JsonBaseParser{
	
	public JsonRemoteConfigurationParser()
	{}

	@Override
	public DoroObject parse(JsonObject reader)
			throws JsonMessageException {
		RemoteJsonObject dom=new RemoteJsonObject();
		// "ackid" must be numeric; 42 becomes the string "42".
		dom.setAckID(String.valueOf(reader.get("ackid").getAsInt()));
		JsonElement json=reader.get("read");
		// A JSON null member prints as "null", so this check skips both an absent and an explicit
		// null "read"; the "write" check below works the same way.
		if(json!=null && reader.get("read").toString()!=null && !reader.get("read").toString().equals("null"))
		{			
			JsonArray array=reader.get("read").getAsJsonArray();
			List<String> list=new ArrayList<String>();
			for(int count=0;count<array.size();count++)
			{
				list.add(array.get(count).getAsString());
			}
			dom.setRead(list);
		}
		if(reader.get("write")!=null && reader.get("write").toString()!=null && !reader.get("write").toString().equals("null"))
		{
			JsonArray array=reader.get("write").getAsJsonArray();
			ListFactoryJsonObject list=new ListFactoryJsonObject();
			List<FactoryJsonObject> listObject=new ArrayList<FactoryJsonObject>();
			for(int count=0;count<array.size();count++)
			{
				JsonObject objt=array.get(count).getAsJsonObject();
				String name=objt.get("name").getAsString();
				String value=objt.get("value").getAsString();
				// A missing "last-modified" is stored as an empty string here, whereas the device
				// configuration parser leaves it unset.
				String last_modified="";
				if(objt.has("last-modified"))
				{last_modified=objt.get("last-modified").getAsString();}
				FactoryJsonObject obj=new FactoryJsonObject();
				obj.setName(name);
				obj.setValue(value);
				obj.setLast_Modified(last_modified);
				listObject.add(obj);
			}
			list.setFactoryJsonObjectList(listObject);
			dom.setWrite(list);
		}
		return dom;
	}
}
