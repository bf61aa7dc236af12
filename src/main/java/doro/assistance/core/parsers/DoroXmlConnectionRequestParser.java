/*
 * Parses an IP connection request wrapped in <@IPC>...<@\IPC> into an IpConnectionRequest. parse
 * only checks the wrapper, puts a fresh object in the ipConnectionRequest field and has
 * setConnectionRequestData fill it. That method searches the whole message with each pattern in
 * connectionRequestMap to set the pass, address, APN and action. The result is returned only if
 * its serialised length equals the message length.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.IpConnectionRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DoroXmlConnectionRequestParser 를 정의
 */
public class DoroXmlConnectionRequestParser extends DoroXmlParser {

  //Syntax
  private final String strConnectionRequestPattern = "<@IPC>(.+)<@\\\\IPC>";

  /**
   * Searched in list order, and each match overwrites the previous value, so order decides which
   * one wins. For "<ADDR>host:80/api/<\ADDR>", the first ADDR pattern fails and the next two both
   * store "host:80/api/". If several action tags are present, the one listed last, U, is kept.
   * Being public and static, this one list is shared by every instance.
   */
  public static final List<String> connectionRequestMap = new LinkedList<String>();
  static {
    connectionRequestMap.add("<PASS>(\\d+)<\\\\PASS>");
    connectionRequestMap.add("<ADDR>(\\S+:\\d+)<\\\\ADDR>");
    connectionRequestMap.add("<ADDR>(\\S+:\\d+/api/)<\\\\ADDR>");
    connectionRequestMap.add("<ADDR>(\\S+/api/)<\\\\ADDR>");
    connectionRequestMap.add("<APN>(\\S+)<\\\\APN>");
    connectionRequestMap.add("<T><\\\\T>");
    connectionRequestMap.add("<J><\\\\J>");
    connectionRequestMap.add("<F><\\\\F>");
    connectionRequestMap.add("<U><\\\\U>");
  }

  //Pattern
  private final Pattern CONNECTION_REQUEST_PATTERN = Pattern.compile(strConnectionRequestPattern, Pattern.CASE_INSENSITIVE);

  /**
   * Replaced with a new object in parse before setConnectionRequestData writes into it, so that
   * order must hold.
   */
  private IpConnectionRequest ipConnectionRequest = null;

  @Override
  public DoroObject parse(String message) throws DoroXmlException {

    Matcher matcher = CONNECTION_REQUEST_PATTERN.matcher(message);

    if (matcher.find()) {
      ipConnectionRequest = new IpConnectionRequest();
      setConnectionRequestData(message);
    } else {
      throw new DoroXmlException("message syntax is miss-matched.: " + message);
    }

    if (validateDoroXML(ipConnectionRequest, message)) {
      return ipConnectionRequest;
    } else {
      throw new DoroXmlException("Invalid data.: " + message);
    }
  }

  /**
   * set ip connection request setting value
   * @param message message(convert xml)
   */
  private void setConnectionRequestData(String message) {

    for (String connectionRequestItem : connectionRequestMap) {

      // Each pattern is compiled on every call, case-insensitively, and matched anywhere in the
      // message, not only inside the IPC wrapper.
      Matcher matcher = Pattern.compile(connectionRequestItem, Pattern.CASE_INSENSITIVE).matcher(message);

      if (matcher.find()) {
        if (connectionRequestItem.startsWith("<PASS>")) {
          ipConnectionRequest.setPASS(matcher.group(1));
        } else if (connectionRequestItem.startsWith("<ADDR>")) {
          ipConnectionRequest.setADDR(matcher.group(1));
        } else if (connectionRequestItem.startsWith("<APN>")) {
          ipConnectionRequest.setAPN(matcher.group(1));
        } else if (connectionRequestItem.startsWith("<T>")) {
          ipConnectionRequest.setAction(IpConnectionRequest.ConnectionRequestType.t);
        }  else if (connectionRequestItem.startsWith("<J>")) {
          ipConnectionRequest.setAction(IpConnectionRequest.ConnectionRequestType.j);
        } else if (connectionRequestItem.startsWith("<F>")) {
          ipConnectionRequest.setAction(IpConnectionRequest.ConnectionRequestType.f);
        } else if (connectionRequestItem.startsWith("<U>")) {
          ipConnectionRequest.setAction(IpConnectionRequest.ConnectionRequestType.u);
        }
      }
    }
  }

}
