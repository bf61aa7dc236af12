/*
 * Turns the inherited RemoteCommand list into a Doro XML write block, with one "<tag>value<\tag>"
 * per command that has a value, inside "<@W>" and "<@\W>".
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

public class WriteMessage extends ReadWrite {
	
	
	@Override
	public String toDoroXmlString() {
		// An empty list returns "". A non-empty list whose values are all empty still returns
		// "<@W><@\W>".
		if(getListRemoteSetting().size()==0) return "" ;
		StringBuilder sb = new StringBuilder();
		for(RemoteCommand comm:getListRemoteSetting()){
			sb.append(Strings.isEmpty(comm.getSettingValue())?"": String.format("<%s>%s<\\%s>", comm.getSettingTag(),comm.getSettingValue(),comm.getSettingTag()));
		}
		return String.format("<@W>%s<@\\W>",sb.toString());
	}

}
