/*
 * Turns a Gson JSON object into an AckMessage, picking the fields to read from the acknowledgement
 * type in its "type" member. parse resolves the type once to choose a branch. Each branch starts
 * from parseAckBase, which resolves the type again and reads "time", then adds what that type
 * carries: a message, a pass, a nested connect address, phone numbers, or a phone list with a
 * private-mode flag and an answer delay. A missing or unreadable type ends in a
 * JsonMessageException, while a missing field inside a branch surfaces as a NullPointerException
 * from Gson access.
 */
package doro.assistance.core.parsers;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.AckMessage;
import doro.assistance.core.objects.dto.AckType;
import doro.assistance.core.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class JsonAckParser extends JsonBaseParser {
	@Override
	public AckMessage parse(JsonObject jsonObject) throws JsonMessageException{
		switch (getTypeOfAck(jsonObject)) {
		case zero:		
			return parseAckType0(jsonObject);
		case a:
		case b:
			return parseAckTypeA_B(jsonObject);
		case r:
		case s:
			return parseAckTypeR_S(jsonObject);
		case t:
		case u:
		case f:
		case j:
			return parseAckTypeT_U_F_J(jsonObject);
		case m:
			return parseAckTypeM(jsonObject);
		case k:
			return parseAckTypeK(jsonObject);
		case d:
			return parseAckTypeD(jsonObject);
		// getTypeOfAck already turns a missing type into a JsonMessageException, so this branch is
		// reached only by an AckType value that has no parser above.
		default:
			throw new JsonMessageException(JsonMessageException.JSON_ERROR.UNEXPECTED_ACK_TYPE);			
		}
	}	
	
	private AckMessage parseAckBase(JsonObject jsonObject) throws JsonMessageException{
		AckMessage ack = new AckMessage();
		// A missing "time" member makes get return null, so getAsString throws a
		// NullPointerException that is not converted here.
		ack.setTime(jsonObject.get("time").getAsString());
		ack.setAckType(getTypeOfAck(jsonObject));
		return ack;
	}
	
	private AckMessage parseAckType0(JsonObject jsonObject) throws JsonMessageException{
		return parseAckBase(jsonObject);
	}
	
	private AckMessage parseAckTypeD(JsonObject jsonObject) throws JsonMessageException{
		// Reads the "message" field in addition to type and time
		AckMessage ack = parseAckBase(jsonObject);
		ack.setMessage(jsonObject.get("message").getAsString());
		return ack;
	}
	
	private AckMessage parseAckTypeK(JsonObject jsonObject) throws JsonMessageException{
		// Only type and time are read
		return parseAckBase(jsonObject);
	}
	
	private AckMessage parseAckTypeM(JsonObject jsonObject) throws JsonMessageException{
		// Reads the "pass" field in addition to type and time
		AckMessage ack = parseAckBase(jsonObject);
		ack.setPass(jsonObject.get("pass").getAsString());
		return ack;
	}
	
	private AckMessage parseAckTypeT_U_F_J(JsonObject jsonObject) throws JsonMessageException{
		// Reads ip, port and protocol from the nested "connect" object
		AckMessage ack = parseAckBase(jsonObject);
		// "connect" must be a JSON object, and "port" must be numeric because getAsInt is used.
		JsonObject connectObject = jsonObject.get("connect").getAsJsonObject();
		ack.setIp(connectObject.get("ip").getAsString());
		ack.setPort(connectObject.get("port").getAsInt());
		ack.setProtocol(connectObject.get("protocol").getAsString());
		return ack;	
	}
	
	private AckMessage parseAckTypeR_S(JsonObject jsonObject) throws JsonMessageException{
		// Uses "phoneNumbers" if present, otherwise falls back to "phoneNumber"
		AckMessage ack = parseAckBase(jsonObject);
		String phone = "";
		try{
			phone = jsonObject.get("phoneNumbers").getAsString();
		}catch(NullPointerException e){
			// phone is still empty here because the assignment above threw, so the fallback always
			// runs; if "phoneNumber" is missing too, the NullPointerException escapes.
			if(TextUtils.isEmpty(phone))
				phone = jsonObject.get("phoneNumber").getAsString();
		}
		// The result is always a one-element list, even when only the singular field was sent.
		List<String> listOfPhones = new ArrayList<String>(1);
		listOfPhones.add(phone);
		ack.setPhoneNumbers(listOfPhones);
		return ack;	
	}
	
	private AckMessage parseAckTypeA_B(JsonObject jsonObject) throws JsonMessageException{
		/*
		 * if list is empty or contains one or more pure “PRIVATE” numbers then set the private mode
		 */
		AckMessage ack = parseAckBase(jsonObject);
		JsonArray jPhoneNumbers = jsonObject.get("phoneNumbers").getAsJsonArray();
		List<String> listOfPhoneNumbers = new ArrayList<String>(jPhoneNumbers.size());
		for(int i = 0; i < jPhoneNumbers.size(); i++){
			String phone = jPhoneNumbers.get(i).getAsString();
			if(phone != null && !phone.equals("")){
				listOfPhoneNumbers.add(phone.trim());
			}
		}
		
		// The list is empty when the array was empty or held only empty strings, e.g. ["", ""]
		// gives private mode; any entry equal to "PRIVATE" after trimming also gives private mode.
		if(listOfPhoneNumbers == null || (listOfPhoneNumbers != null && listOfPhoneNumbers.size() <= 0) || listOfPhoneNumbers.indexOf("PRIVATE") >= 0){
			ack.setIsPrivateMode(true);
		}else{
			// Only positions 0, 2, 4 and so on are checked; the first one Strings.isEmpty accepts
			// as non-empty clears private mode and stops the loop.
			for(int i = 0; i < listOfPhoneNumbers.size(); i += 2){
				if(listOfPhoneNumbers.get(i) != null && !Strings.isEmpty(listOfPhoneNumbers.get(i))){
					ack.setIsPrivateMode(false);
					break;
				}else{
					ack.setIsPrivateMode(true);
				}
			}
		}
		ack.setPhoneNumbers(listOfPhoneNumbers);
		int timeAcceptIncomingCall = 0;
		
		// "3" survives only when "wt" is absent, because get then returns null and the
		// NullPointerException is swallowed; when Strings.isEmpty reports wt empty the delay stays
		// 0, and a non-numeric wt makes parseInt throw NumberFormatException.
		String wt = "3";
        try{
        	wt = jsonObject.get("wt").getAsString();
        }catch(NullPointerException e){}
		if(!Strings.isEmpty(wt))
			timeAcceptIncomingCall =  Integer.parseInt(wt);
		
		ack.setTimeAcceptIncomingCall(timeAcceptIncomingCall);
		return ack;
	}
	
	
	/**
	 * A missing "type" becomes EXPECTED_FIELD_NULL, and any other failure is rethrown with its
	 * message, so callers of this method see only JsonMessageException.
	 */
	private AckType getTypeOfAck(JsonObject jsonObject) throws JsonMessageException{
		try{
			return AckType.getAckType(jsonObject.get("type").getAsString());
		}catch(NullPointerException e){
			throw new JsonMessageException(JsonMessageException.JSON_ERROR.EXPECTED_FIELD_NULL);
		}catch(Exception e){
			throw new JsonMessageException(e.getMessage());
		}
	}
}
