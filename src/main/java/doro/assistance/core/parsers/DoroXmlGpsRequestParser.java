/*
 * Parses a GPS request <@GPSREQ><PASS>digits<\PASS><@\GPSREQ> into a GpsRequest holding the pass,
 * returned only when its serialised form is as long as the message.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.GpsRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DoroXmlGpsRequestParser 를 정의
 */
public class DoroXmlGpsRequestParser extends DoroXmlParser {

  //Syntax
  private final String strGPSRequest = "<@GPSREQ><PASS>(\\d+)<\\\\PASS><@\\\\GPSREQ>";

  //Pattern
  private final Pattern GPS_REQUEST_PATTERN = Pattern.compile(strGPSRequest, Pattern.CASE_INSENSITIVE);

  @Override
  public DoroObject parse(String message) throws DoroXmlException {

    GpsRequest gpsRequest = new GpsRequest();

    //Pattern matching
    Matcher matcher = GPS_REQUEST_PATTERN.matcher(message);

    // An empty or non-numeric pass, such as "<PASS>ab<\PASS>", fails the pattern and is refused
    // below.
    if (matcher.find()) {
      //Table set
      gpsRequest.setPass(matcher.group(1));
    } else {
      throw new DoroXmlException("message syntax is miss-matched.: " + message);
    }

    // The pattern may match inside a longer string; comparing lengths with the rebuilt form
    // refuses such input.
    if (validateDoroXML(gpsRequest, message)) {
      return gpsRequest;
    } else {
      throw new DoroXmlException("Invalid data.: " + message);
    }
  }
}
