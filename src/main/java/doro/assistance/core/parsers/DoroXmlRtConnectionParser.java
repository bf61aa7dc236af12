/*
 * Parses a real-time connection request wrapped in <@RTC>...<@\RTC> into an RtConnectionRequest.
 * It checks the wrapper, creates the object and fills it from each pattern in
 * connectionRequestMap. It then requires the serialised form to match the message length. Its
 * action values come from IpConnectionRequest.ConnectionRequestType.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.IpConnectionRequest;
import doro.assistance.core.objects.dto.RtConnectionRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DoroXmlRtConnectionParser 를 정의
 */
public class DoroXmlRtConnectionParser extends DoroXmlParser {

  //Syntax
  private final String strRtConnectionPattern = "<@RTC>(.+)<@\\\\RTC>";

  /**
   * There is a single ADDR pattern here, and it accepts any characters. Because (.+) is greedy, it
   * runs to the last <\ADDR> in the message. Patterns apply in list order, so with several action
   * tags the last one listed, U, wins. Being public and static, this one list is shared across
   * instances.
   */
  public static final List<String> connectionRequestMap = new LinkedList<String>();
  static {
    connectionRequestMap.add("<PASS>(\\d+)<\\\\PASS>");
    connectionRequestMap.add("<ADDR>(.+)<\\\\ADDR>");
    connectionRequestMap.add("<APN>(\\S+)<\\\\APN>");
    connectionRequestMap.add("<T><\\\\T>");
    connectionRequestMap.add("<J><\\\\J>");
    connectionRequestMap.add("<F><\\\\F>");
    connectionRequestMap.add("<U><\\\\U>");
  }

  //Pattern
  private final Pattern CONNECTION_REQUEST_PATTERN = Pattern.compile(strRtConnectionPattern, Pattern.CASE_INSENSITIVE);

  /**
   * Set to a new object in parse before setConnectionRequestData fills it, since that method
   * writes to whatever this field holds.
   */
  private RtConnectionRequest rtConnectionRequest = null;

  @Override
  public DoroObject parse(String message) throws DoroXmlException {

    Matcher matcher = CONNECTION_REQUEST_PATTERN.matcher(message);

    if (matcher.find()) {
      rtConnectionRequest = new RtConnectionRequest();
      setConnectionRequestData(message);
    } else {
      throw new DoroXmlException("message syntax is miss-matched.: " + message);
    }

    if (validateDoroXML(rtConnectionRequest, message)) {
      return rtConnectionRequest;
    } else {
      throw new DoroXmlException("Invalid data.: " + message);
    }
  }

  /**
   * set rt connection request setting value
   * @param message message(convert xml)
   */
  private void setConnectionRequestData(String message) {

    for (String connectionRequestItem : connectionRequestMap) {

      // Compiled again on each call and searched case-insensitively across the whole message, not
      // just the RTC body.
      Matcher matcher = Pattern.compile(connectionRequestItem, Pattern.CASE_INSENSITIVE).matcher(message);

      if (matcher.find()) {
        if (connectionRequestItem.startsWith("<PASS>")) {
          rtConnectionRequest.setPASS(matcher.group(1));
        } else if (connectionRequestItem.startsWith("<ADDR>")) {
          rtConnectionRequest.setADDR(matcher.group(1));
        } else if (connectionRequestItem.startsWith("<APN>")) {
          rtConnectionRequest.setAPN(matcher.group(1));
        } else if (connectionRequestItem.startsWith("<T>")) {
          rtConnectionRequest.setAction(IpConnectionRequest.ConnectionRequestType.t);
        }  else if (connectionRequestItem.startsWith("<J>")) {
          rtConnectionRequest.setAction(IpConnectionRequest.ConnectionRequestType.j);
        } else if (connectionRequestItem.startsWith("<F>")) {
          rtConnectionRequest.setAction(IpConnectionRequest.ConnectionRequestType.f);
        } else if (connectionRequestItem.startsWith("<U>")) {
          rtConnectionRequest.setAction(IpConnectionRequest.ConnectionRequestType.u);
        }
      }
    }
  }

}
