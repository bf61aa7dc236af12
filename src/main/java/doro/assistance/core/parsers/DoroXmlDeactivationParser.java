/*
 * Parses a deactivation message <@DEACT><PASS>digits<\PASS><@\DEACT> into a Deactivation carrying
 * the pass; it is accepted only when its serialised length equals the input length.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.Deactivation;
import doro.assistance.core.objects.dto.DoroObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DoroXmlDeactivationParser 를 정의
 */
public class DoroXmlDeactivationParser extends DoroXmlParser {

  //Syntax
  private final String strDeactivate = "<@DEACT><PASS>(\\d+)<\\\\PASS><@\\\\DEACT>";

  //Pattern
  private final Pattern DEACTIVATE_PATTERN = Pattern.compile(strDeactivate, Pattern.CASE_INSENSITIVE);

  @Override
  public DoroObject parse(String message) throws DoroXmlException {

    Deactivation deactivate = new Deactivation();

    //Pattern matching
    Matcher matcher = DEACTIVATE_PATTERN.matcher(message);

    // find() matches the tags anywhere in the message, and the pass must be one or more digits.
    if (matcher.find()) {
      //Table set
      deactivate.setPass(matcher.group(1));
    } else {
      throw new DoroXmlException("message syntax is miss-matched.: " + message);
    }

    // Because find() accepts surrounding text, this length comparison is what rejects input longer
    // or shorter than the rebuilt string.
    if (validateDoroXML(deactivate, message)) {
      return deactivate;
    } else {
      throw new DoroXmlException("Invalid data.: " + message);
    }
  }
}
