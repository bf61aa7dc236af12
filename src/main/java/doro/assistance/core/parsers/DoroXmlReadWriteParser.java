/*
 * Turns a read message <@R>...<@\R> or a write message <@W>...<@\W> into a ReadMessage or
 * WriteMessage holding a list of RemoteCommand objects. getData builds that list. A message with
 * two PASS tags in a row gets two pass commands only. Any other message gets its ANSTXT and EMCTXT
 * texts, then one command for each ReadWrite.settingMap tag present. Unlike the other parsers, the
 * result is not length-checked.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.ReadMessage;
import doro.assistance.core.objects.dto.ReadWrite;
import doro.assistance.core.objects.dto.RemoteCommand;
import doro.assistance.core.objects.dto.WriteMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DoroXmlReadWriteParser 를 정의
 */
public class DoroXmlReadWriteParser extends DoroXmlParser {

    //Syntax
    private final String strReadPattern = "<@R>(.*)<@\\\\R>";

    //Syntax
    private final String strWritePattern = "<@W>(.+)<@\\\\W>";

    //WritePattern
    private final Pattern WRITE_PATTERN = Pattern.compile(strWritePattern, Pattern.DOTALL);

    //ReadPattern
    private final Pattern READ_PATTERN = Pattern.compile(strReadPattern, Pattern.CASE_INSENSITIVE);

    @Override
    public DoroObject parse(String message) throws DoroXmlException {

        ReadWrite readWrite;

        //Pattern matching
        Matcher matcherRead = READ_PATTERN.matcher(message);
        Matcher matcherWrite = WRITE_PATTERN.matcher(message);

        // The read pattern is tried first and allows an empty body; the write pattern needs at
        // least one character and, with DOTALL, may span lines.
        if (matcherRead.find()) {
            readWrite = new ReadMessage();
        } else if (matcherWrite.find()) {
            readWrite = new WriteMessage();
        } else {
            throw new DoroXmlException("message syntax is miss-matched.: " + message);
        }

        readWrite.setListRemoteSetting(getData(message));

        return readWrite;
    }

    private List<RemoteCommand> getData(String message) {
        boolean isRead;

        List<RemoteCommand> listRemoteSetting = new LinkedList<RemoteCommand>();

        // A close tag directly followed by a new PASS tag marks this form.
        // "<@W><PASS>1234<\PASS><PASS>5678<\PASS><@\W>" yields a pass command valued 1234 and a
        // second pass command with no value; no other tag is read.
        if (message.contains("<\\PASS><PASS>")) {
            // Pass is taken from between the first PASS tags.
            String tagValue = message.substring(message.indexOf("<PASS>") + "<PASS>".length(), message.indexOf("<\\PASS>"));
            listRemoteSetting.add(new RemoteCommand("pass", "(.+|)", tagValue));
            listRemoteSetting.add(new RemoteCommand("pass", "(.+|)"));
        } else {
            isRead = message.startsWith("<@R>");

            if (message.contains("<ANSTXT>")) {
                String tagValue = message.substring(message.indexOf("<ANSTXT>") + "<ANSTXT>".length(), message.indexOf("<\\ANSTXT>"));
                listRemoteSetting.add(new RemoteCommand("anstxt", "(.+|)", tagValue));
                // Removing the whole tag means the settingMap loop below no longer sees this text.
                // The value runs up to the first close tag, so "<ANSTXT><\ANSTXT>" gives an empty
                // value.
                message = message.replace("<ANSTXT>" + tagValue + "<\\ANSTXT>", "");
            }

            if (message.contains("<EMCTXT>")) {
                String tagValue = message.substring(message.indexOf("<EMCTXT>") + "<EMCTXT>".length(), message.indexOf("<\\EMCTXT>"));
                listRemoteSetting.add(new RemoteCommand("emctxt", "(.+|)", tagValue));
                message = message.replace("<EMCTXT>" + tagValue + "<\\EMCTXT>", "");
            }

            for (Map.Entry<String, RemoteCommand> entry : ReadWrite.settingMap.entrySet()) {
                // Each message gets its own command, so a later parse leaves this result as it is.
                RemoteCommand remoteCommand = new RemoteCommand(entry.getValue().getSettingTag(), entry.getValue().getSettingRE());

                // read messages carry no value except for pass
                Matcher matcher = Pattern.compile(String.format("<%s>%s<\\\\%s>", remoteCommand.getSettingTag(), isRead && !remoteCommand.getSettingTag().equals("pass") ? "" : remoteCommand.getSettingRE(), remoteCommand.getSettingTag()), Pattern.CASE_INSENSITIVE).matcher(message);

                // In a read, the pattern is "<tag><\tag>", so only empty tags count and no value
                // is stored. group(1) is read only when the settingRE was used, since the empty
                // pattern has no group. In a write, or for pass, the first group becomes the
                // value: RE "(\d+)" with "<x>5<\x>" gives "5".
                if (matcher.find()) {

                    if (!isRead || remoteCommand.getSettingTag().equals("pass")) {
                        remoteCommand.setSettingValue(matcher.group(1));
                    }

                    listRemoteSetting.add(remoteCommand);
                }
            }
        }
        return listRemoteSetting;
    }
}
