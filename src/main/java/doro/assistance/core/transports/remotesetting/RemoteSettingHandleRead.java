/*
 * Answers remote read requests for device settings in three steps that callers chain. readQuery
 * fills each requested RemoteCommand with the matching value from a SettingObject.
 * buildResponsePacket turns those commands into one or more text packets of tagged values, each
 * wrapped with a transaction id. handleRead writes one such packet to a DataOutputStream behind a
 * Header, taking the packet index and total from whoever walks the packet list. Every method is
 * static and keeps no state between calls. readQuery can return null, so its result must be
 * checked before it is passed on.
 */
package doro.assistance.core.transports.remotesetting;

import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.ReadMessage;
import doro.assistance.core.objects.dto.RemoteCommand;
import doro.assistance.core.util.Strings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and only static methods, so nothing here is shared between calls or threads beyond
 * the arguments passed in.
 */
public class RemoteSettingHandleRead {

    /**
     * Writes one framed read response. The header is built from packetTotal, packetIndex and the
     * body, and the body is settingResponse encoded with the platform default charset. IOException from the
     * stream is passed to the caller.
     */
    public static void handleRead(DataOutputStream out, String settingResponse, int packetIndex, int packetTotal) throws IOException {
        // The Header is given the body bytes as well as the counts, so anything it derives from
        // them comes from the same default-charset encoding written below. Changing the charset in
        // one getBytes call but not the other would make the header describe a different byte
        // sequence from the body that is sent.
        Header header = new Header(packetTotal, packetIndex, settingResponse.getBytes());

        // Header followed by the body, written in one block
        byte[] byteHeader = header.toBytes();
        byte[] byteBody = settingResponse.getBytes();
        // The buffer is sized to exactly header plus body, so after the two puts it is full.
        // allocate gives a heap buffer, which is what lets array() return exactly the frame with
        // no trailing zero bytes.
        ByteBuffer buff = ByteBuffer.allocate(byteHeader.length + byteBody.length);

        // The put order sets the frame layout: header bytes start at offset 0 and the body follows
        // immediately, with no separator or padding between them.
        buff.put(byteHeader);
        buff.put(byteBody);

        // A single write sends the whole frame. The stream is neither flushed nor closed here, so
        // the caller owns it and decides when buffered bytes actually leave.
        out.write(buff.array());

    }

    public static List<String> buildResponsePacket(List<RemoteCommand> responseCommands, String id_flag) {
        // Holds the blocks of the packet currently being filled; it is reset to empty after each
        // packet is closed and added.
        String content = "";
        List<String> packets = new ArrayList<>();
        for (RemoteCommand command : responseCommands) {
            String transformedValue;
            // A missing value and the literal text null both become an empty body, so the block
            // for such a tag reads <TAG><\TAG>. The isEmpty test runs first, so equals is only
            // reached when that test is false.
            if (Strings.isEmpty(command.getSettingValue()) || command.getSettingValue().equals("null")) {
                transformedValue = "";
            } else {
                transformedValue = command.getSettingValue();
            }
            // Once the content reaches 874 characters, the current tag closes the packet
            if (content.length() < 874) {
                // Tag case is normalized on output: both the opening and closing tag are
                // upper-cased, and the closing tag carries a backslash, written as a doubled
                // backslash in the format string.
                content += String.format("<%s>%s<\\%s>", command.getSettingTag().toUpperCase(), transformedValue, command.getSettingTag().toUpperCase());
            } else {
                // The closing packet puts the current command's block after the accumulated
                // content inside the wrapper, so no command is lost at a packet boundary. id_flag
                // is repeated in every packet.
                content = String.format("<@R><TRX>%s<\\TRX>%s<%s>%s<\\%s><@\\R>\n", id_flag, content, command.getSettingTag().toUpperCase(), transformedValue, command.getSettingTag().toUpperCase());
                packets.add(content);
                // Resetting content starts the next packet empty; without it, later blocks would
                // be appended to text that is already wrapped and stored.
                content = "";
            }
        }

        // Blocks left after the last full packet are wrapped the same way, without an extra
        // trailing block. With 100 of the 11-character commands above, the result is two packets:
        // one of 81 blocks and one of 19 blocks whose content is 209 characters.
        if (!Strings.isEmpty(content)) {
            content = String.format("<@R><TRX>%s<\\TRX>%s<@\\R>\n", id_flag, content);
            packets.add(content);
        }
        // Packets are in command order and each ends in a newline; the list is empty when no
        // commands were given.
        return packets;
    }

    /**
     * Copies current values from settingObject into the commands of a read request. Each command's
     * tag is lower-cased and matched against a fixed set of names. On a match, the command object
     * itself is updated through setSettingValue and added to the result, so the returned list
     * shares objects with the message's list rather than holding copies. A command whose tag
     * matches no case is left out without any error, so the result can be shorter than the
     * request.
     */
    public static List<RemoteCommand> readQuery(DoroObject readMessage, SettingObject settingObject) {
        // Collects only the matched commands, in request order. A tag that is requested twice is
        // matched twice and appears twice, both entries carrying the same value.
        List<RemoteCommand> listRemoteCommand = new ArrayList<>();
        // Only a ReadMessage carries a list to answer. Any other DoroObject goes to the else
        // branch, and so does null, since instanceof is false for null.
        if (readMessage instanceof ReadMessage) {
            for (RemoteCommand command : ((ReadMessage) readMessage).getListRemoteSetting()) {
                // The tag must be non-null, because toLowerCase is called on it directly.
                // Lower-casing makes the lookup case-insensitive, so BEART and beart reach the
                // same case.
                switch (command.getSettingTag().toLowerCase()) {
                    // Every case follows one pattern: set the value from the getter named after
                    // the tag, add the command, then break. A new readable setting needs its own
                    // case here and a matching getter on SettingObject.
                    case "beart":
                        command.setSettingValue(settingObject.getBeart());
                        listRemoteCommand.add(command);
                        break;
                    case "bearm":
                        command.setSettingValue(settingObject.getBearm());
                        listRemoteCommand.add(command);
                        break;
                    case "ipsirf_p":
                        command.setSettingValue(settingObject.getIpsirf_p());
                        listRemoteCommand.add(command);
                        break;
                    case "ipsirf":
                        command.setSettingValue(settingObject.getIpsirf());
                        listRemoteCommand.add(command);
                        break;
                    case "url1":
                        command.setSettingValue(settingObject.getUrl1());
                        listRemoteCommand.add(command);
                        break;
                    case "url2":
                        command.setSettingValue(settingObject.getUrl2());
                        listRemoteCommand.add(command);
                        break;
                    case "ico":
                        command.setSettingValue(settingObject.getIco());
                        listRemoteCommand.add(command);
                        break;
                    case "ambcan":
                        command.setSettingValue(settingObject.getAmbcan());
                        listRemoteCommand.add(command);
                        break;
                    case "ambtim":
                        command.setSettingValue(settingObject.getAmbtim());
                        listRemoteCommand.add(command);
                        break;
                    case "ambtxt":
                        command.setSettingValue(settingObject.getAmbtxt());
                        listRemoteCommand.add(command);
                        break;
                    case "amber":
                        command.setSettingValue(settingObject.getAmber());
                        listRemoteCommand.add(command);
                        break;
                    case "ambnot":
                        command.setSettingValue(settingObject.getAmbnot());
                        listRemoteCommand.add(command);
                        break;
                    case "rukotxt":
                        command.setSettingValue(settingObject.getRukotxt());
                        listRemoteCommand.add(command);
                        break;
                    case "ruokcan":
                        command.setSettingValue(settingObject.getRuokcan());
                        listRemoteCommand.add(command);
                        break;
                    case "ruoksta":
                        command.setSettingValue(settingObject.getRuoksta());
                        listRemoteCommand.add(command);
                        break;
                    case "ruoktim":
                        command.setSettingValue(settingObject.getRuoktim());
                        listRemoteCommand.add(command);
                        break;
                    case "ruoktxt":
                        command.setSettingValue(settingObject.getRuoktxt());
                        listRemoteCommand.add(command);
                        break;
                    case "press":
                        command.setSettingValue(settingObject.getPress());
                        listRemoteCommand.add(command);
                        break;
                    case "anstxt":
                        command.setSettingValue(settingObject.getAnstxt());
                        listRemoteCommand.add(command);
                        break;
                    case "ruokdur":
                        command.setSettingValue(settingObject.getRuokdur());
                        listRemoteCommand.add(command);
                        break;
                    case "ruokper":
                        command.setSettingValue(settingObject.getRuokper());
                        listRemoteCommand.add(command);
                        break;
                    case "echfree":
                        command.setSettingValue(settingObject.getEchfree());
                        listRemoteCommand.add(command);
                        break;
                    case "emc":
                        command.setSettingValue(settingObject.getEmc());
                        listRemoteCommand.add(command);
                        break;
                    case "ruoknot":
                        command.setSettingValue(settingObject.getRuoknot());
                        listRemoteCommand.add(command);
                        break;
                    case "emcnot":
                        command.setSettingValue(settingObject.getEmcnot());
                        listRemoteCommand.add(command);
                        break;
                    case "emctxt":
                        command.setSettingValue(settingObject.getEmctxt());
                        listRemoteCommand.add(command);
                        break;
                    case "fallsms":
                        command.setSettingValue(settingObject.getFallsms());
                        listRemoteCommand.add(command);
                        break;
                    case "telarc":
                        command.setSettingValue(settingObject.getTelarc());
                        listRemoteCommand.add(command);
                        break;
                    case "silentpanic":
                        command.setSettingValue(settingObject.getSilentpanic());
                        listRemoteCommand.add(command);
                        break;
                    case "anstim":
                        command.setSettingValue(settingObject.getAnstim());
                        listRemoteCommand.add(command);
                        break;
                    case "emp":
                        command.setSettingValue(settingObject.getEmp());
                        listRemoteCommand.add(command);
                        break;
                    case "empmic":
                        command.setSettingValue(settingObject.getEmpmic());
                        listRemoteCommand.add(command);
                        break;
                    case "empnot":
                        command.setSettingValue(settingObject.getEmpnot());
                        listRemoteCommand.add(command);
                        break;
                    case "empnum":
                        command.setSettingValue(settingObject.getEmpnum());
                        listRemoteCommand.add(command);
                        break;
                    case "empspk":
                        command.setSettingValue(settingObject.getEmpspk());
                        listRemoteCommand.add(command);
                        break;
                    case "georepsms":
                        command.setSettingValue(settingObject.getGeorepsms());
                        listRemoteCommand.add(command);
                        break;
                    case "gpsrep":
                        command.setSettingValue(settingObject.getGpsrep());
                        listRemoteCommand.add(command);
                        break;
                    case "gpsstat":
                        command.setSettingValue(settingObject.getGpsstat());
                        listRemoteCommand.add(command);
                        break;
                    case "report":
                        command.setSettingValue(settingObject.getReport());
                        listRemoteCommand.add(command);
                        break;
                    case "utce":
                        command.setSettingValue(settingObject.getUtce());
                        listRemoteCommand.add(command);
                        break;
                    case "utcs":
                        command.setSettingValue(settingObject.getUtcs());
                        listRemoteCommand.add(command);
                        break;
                    case "datemenu":
                        command.setSettingValue(settingObject.getDatemenu());
                        listRemoteCommand.add(command);
                        break;
                    case "gprsout":
                        command.setSettingValue(settingObject.getGprsout());
                        listRemoteCommand.add(command);
                        break;
                    case "gpsmenu":
                        command.setSettingValue(settingObject.getGpsmenu());
                        listRemoteCommand.add(command);
                        break;
                    case "spklev":
                        command.setSettingValue(settingObject.getSpklev());
                        listRemoteCommand.add(command);
                        break;
                    case "handsfree":
                        command.setSettingValue(settingObject.getHandsfree());
                        listRemoteCommand.add(command);
                        break;
                    case "simlist":
                        command.setSettingValue(settingObject.getSimlist());
                        listRemoteCommand.add(command);
                        break;
                    case "smsbkp":
                        command.setSettingValue(settingObject.getSmsbkp());
                        listRemoteCommand.add(command);
                        break;
                    case "gpsint":
                        command.setSettingValue(settingObject.getGpsint());
                        listRemoteCommand.add(command);
                        break;
                    case "grace":
                        command.setSettingValue(settingObject.getGrace());
                        listRemoteCommand.add(command);
                        break;
                    case "gracetxt":
                        command.setSettingValue(settingObject.getGracetxt());
                        listRemoteCommand.add(command);
                        break;
                    // zone_1 to zone_20 are twenty separate cases, each tied to its own numbered
                    // getter. The tag must include the underscore to match, because the lookup has
                    // no prefix or pattern matching.
                    case "zone_1":
                        command.setSettingValue(settingObject.getZone_1());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_2":
                        command.setSettingValue(settingObject.getZone_2());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_3":
                        command.setSettingValue(settingObject.getZone_3());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_4":
                        command.setSettingValue(settingObject.getZone_4());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_5":
                        command.setSettingValue(settingObject.getZone_5());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_6":
                        command.setSettingValue(settingObject.getZone_6());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_7":
                        command.setSettingValue(settingObject.getZone_7());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_8":
                        command.setSettingValue(settingObject.getZone_8());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_9":
                        command.setSettingValue(settingObject.getZone_9());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_10":
                        command.setSettingValue(settingObject.getZone_10());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_11":
                        command.setSettingValue(settingObject.getZone_11());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_12":
                        command.setSettingValue(settingObject.getZone_12());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_13":
                        command.setSettingValue(settingObject.getZone_13());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_14":
                        command.setSettingValue(settingObject.getZone_14());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_15":
                        command.setSettingValue(settingObject.getZone_15());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_16":
                        command.setSettingValue(settingObject.getZone_16());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_17":
                        command.setSettingValue(settingObject.getZone_17());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_18":
                        command.setSettingValue(settingObject.getZone_18());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_19":
                        command.setSettingValue(settingObject.getZone_19());
                        listRemoteCommand.add(command);
                        break;
                    case "zone_20":
                        command.setSettingValue(settingObject.getZone_20());
                        listRemoteCommand.add(command);
                        break;
                    case "zonebr":
                        command.setSettingValue(settingObject.getZonebr());
                        listRemoteCommand.add(command);
                        break;
                    case "zonenot":
                        command.setSettingValue(settingObject.getZonenot());
                        listRemoteCommand.add(command);
                        break;
                    case "zonetxt":
                        command.setSettingValue(settingObject.getZonetxt());
                        listRemoteCommand.add(command);
                        break;
                    // Like the zone cases, these labels are matched as exact strings, underscore
                    // included; apn_n, apn_p and apn_u each read a different getter.
                    case "apn_n":
                        command.setSettingValue(settingObject.getApn_n());
                        listRemoteCommand.add(command);
                        break;
                    case "apn_p":
                        command.setSettingValue(settingObject.getApn_p());
                        listRemoteCommand.add(command);
                        break;
                    case "apn_u":
                        command.setSettingValue(settingObject.getApn_u());
                        listRemoteCommand.add(command);
                        break;
                    case "iccid":
                        command.setSettingValue(settingObject.getIccid());
                        listRemoteCommand.add(command);
                        break;
                    case "mapn_n":
                        command.setSettingValue(settingObject.getMapn_n());
                        listRemoteCommand.add(command);
                        break;
                    case "mapn_p":
                        command.setSettingValue(settingObject.getMapn_p());
                        listRemoteCommand.add(command);
                        break;
                    case "mapn_u":
                        command.setSettingValue(settingObject.getMapn_u());
                        listRemoteCommand.add(command);
                        break;
                    case "mms_c":
                        command.setSettingValue(settingObject.getMms_c());
                        listRemoteCommand.add(command);
                        break;
                    case "mms_pa":
                        command.setSettingValue(settingObject.getMms_pa());
                        listRemoteCommand.add(command);
                        break;
                    case "mms_pp":
                        command.setSettingValue(settingObject.getMms_pp());
                        listRemoteCommand.add(command);
                        break;
                    case "mms_pwd":
                        command.setSettingValue(settingObject.getMms_pwd());
                        listRemoteCommand.add(command);
                        break;
                    case "mms_u":
                        command.setSettingValue(settingObject.getMms_u());
                        listRemoteCommand.add(command);
                        break;
                    case "numtelsim":
                        command.setSettingValue(settingObject.getNumtelsim());
                        listRemoteCommand.add(command);
                        break;
                    case "pass":
                        command.setSettingValue(settingObject.getPass());
                        listRemoteCommand.add(command);
                        break;
                    case "pineqpass":
                        command.setSettingValue(settingObject.getPineqpass());
                        listRemoteCommand.add(command);
                        break;
                    case "batal":
                        command.setSettingValue(settingObject.getBatal());
                        listRemoteCommand.add(command);
                        break;
                    case "batbas":
                        command.setSettingValue(settingObject.getBatbas());
                        listRemoteCommand.add(command);
                        break;
                    case "batnot":
                        command.setSettingValue(settingObject.getBatnot());
                        listRemoteCommand.add(command);
                        break;
                    case "battxt":
                        command.setSettingValue(settingObject.getBattxt());
                        listRemoteCommand.add(command);
                        break;
                    case "batful":
                        command.setSettingValue(settingObject.getBatful());
                        listRemoteCommand.add(command);
                        break;
                    case "batout":
                        command.setSettingValue(settingObject.getBatout());
                        listRemoteCommand.add(command);
                        break;
                    case "firmver":
                        command.setSettingValue(settingObject.getFirmver());
                        listRemoteCommand.add(command);
                        break;
                    case "imei":
                        command.setSettingValue(settingObject.getImei());
                        listRemoteCommand.add(command);
                        break;
                    case "name":
                        command.setSettingValue(settingObject.getName());
                        listRemoteCommand.add(command);
                        break;
                    case "sw":
                        command.setSettingValue(settingObject.getSw());
                        listRemoteCommand.add(command);
                        break;
                    case "trx":
                        command.setSettingValue(settingObject.getTrx());
                        listRemoteCommand.add(command);
                        break;
                    case "hbi":
                        command.setSettingValue(settingObject.getHbi());
                        listRemoteCommand.add(command);
                        break;
                    case "uismsnot":
                        command.setSettingValue(settingObject.getUismsnot());
                        listRemoteCommand.add(command);
                        break;
                    case "smode":
                        command.setSettingValue(settingObject.getSmode());
                        listRemoteCommand.add(command);
                        break;
                    // alarm_xxx is matched only as that literal string; the text after the
                    // underscore is part of the case label, not a wildcard.
                    case "alarm_xxx":
                        command.setSettingValue(settingObject.getAlarm_xxx());
                        listRemoteCommand.add(command);
                        break;
                    // There is no default branch, so a tag that matches none of the cases simply
                    // leaves the switch without its command being added.
                    case "statrep":
                        command.setSettingValue(settingObject.getStatrep());
                        listRemoteCommand.add(command);
                        break;
                }
            }
        } else {
            // The message is printed to standard output without a newline, and the method returns
            // null instead of an empty list. Callers must check for null before iterating or
            // passing the result to buildResponsePacket, whose for loop would throw a
            // NullPointerException on null.
            System.out.print("Read Error");
            return null;
        }
        // A non-empty request can still yield an empty list when none of its tags are recognized.
        return listRemoteCommand;
    }
}
