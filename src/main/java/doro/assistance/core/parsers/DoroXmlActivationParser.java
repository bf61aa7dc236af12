/*
 * Parses an activation message <@ACT><PASS>digits<\PASS><ADDR>address<\ADDR><@\ACT> into an
 * Activation holding the pass, an ip and a port. It is returned only if validateDoroXML finds its
 * serialised form the same length as the input.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.Activation;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DoroXmlActivationParser 를 정의
 */
public class DoroXmlActivationParser extends DoroXmlParser {

    //Syntax
    private final String strActivate = "<@ACT><PASS>(\\d+)<\\\\PASS><ADDR>(.+)<\\\\ADDR><@\\\\ACT>";

    //Pattern
    private final Pattern ACTIVATE_PATTERN = Pattern.compile(strActivate, Pattern.CASE_INSENSITIVE);

    @Override
    public DoroObject parse(String message) throws DoroXmlException {

        Activation activate = new Activation();

        //Pattern matching
        Matcher matcher = ACTIVATE_PATTERN.matcher(message);

        if (matcher.find()) {
            //PASS
            activate.setPass(matcher.group(1));
            //ADDRESS

            String address = matcher.group(2);
            if (!Strings.isEmpty(address)) {
                if (address.contains("http") || address.contains("https")) { //url
                    String[] ipAndPort = address.split(":");
                    if (ipAndPort.length > 2) {
                        activate.setIp(ipAndPort[0] + ":" + ipAndPort[1] + ":" + ipAndPort[2]);
                        activate.setPort(0);
                    } else {
                        activate.setIp(ipAndPort[0] + ":" + ipAndPort[1]);
                        activate.setPort(0);
                    }
                } else if (address.contains(":")) { //ip:port
                    String[] ipAndPort = address.split(":");
                    activate.setIp(Strings.isEmpty(ipAndPort[0]) ? "" : ipAndPort[0]);
                    activate.setPort(Strings.isEmpty(ipAndPort[1]) ? 0 : Integer.valueOf(ipAndPort[1]));
                } else {
                    // An address with neither "http" nor a colon is refused, even though the outer
                    // pattern matched.
                    throw new DoroXmlException("message syntax is miss-matched.: " + message);
                }
            }
        } else {
            throw new DoroXmlException("message syntax is miss-matched.: " + message);
        }

        if (validateDoroXML(activate, message)) {
            return activate;
        } else {
            throw new DoroXmlException("Invalid data.: " + message);
        }
    }
}
