/*
 * Parses a RUOK message <@RUOK><PASS>digits<\PASS><@\RUOK> into a Ruok carrying its pass, and
 * returns it only if the serialised form is as long as the input.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.Ruok;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DoroXmlRuokParser 를 정의
 */
public class DoroXmlRuokParser extends DoroXmlParser {

    //Syntax
    private final String strRUOK = "<@RUOK><PASS>(\\d+)<\\\\PASS><@\\\\RUOK>";

    //Pattern
    private final Pattern RUOK_PATTERN = Pattern.compile(strRUOK, Pattern.CASE_INSENSITIVE);


    @Override
    public DoroObject parse(String message) throws DoroXmlException {

        Ruok ruok = new Ruok();

        //Pattern matching
        Matcher matcher = RUOK_PATTERN.matcher(message);


        // Only digits may sit between the PASS tags, so "<@RUOK><PASS><\PASS><@\RUOK>", with an
        // empty pass, fails here.
        if (matcher.find()) {
            //TableInfo set
            ruok.setPass(matcher.group(1));
        } else {
            throw new DoroXmlException("message syntax is miss-matched.: " + message);
        }

        // find() may match inside a longer string; the length comparison with the rebuilt form
        // refuses such input.
        if (validateDoroXML(ruok, message)) {
            return ruok;
        } else {
            throw new DoroXmlException("Invalid data.: " + message);
        }

    }

}
