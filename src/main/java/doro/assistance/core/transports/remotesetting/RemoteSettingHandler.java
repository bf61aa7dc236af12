/*
 * Drives the device side of a remote-setting exchange over one output stream, shared through a
 * single lazily created instance. A session first passes checkResponseAlarm, which verifies an ACK
 * password and answers READY. Each later packet goes to handleRemoteSetting, which validates a
 * header and CRC, parses a read or write request and answers with a QueryAck. Read requests are
 * answered as a list of packets sent one at a time, each waiting for a 3-byte acknowledgement,
 * while write requests are applied at once. The flags, packet list, counter and header persist
 * between calls, and resetParameter clears all of them except the header.
 */
package doro.assistance.core.transports.remotesetting;

import doro.assistance.app.utils.LogUtils;
import doro.assistance.core.events.DaTransportListener;
import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.messages.DoroXmlMessageHandler;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AckMessage;
import doro.assistance.core.objects.dto.AckType;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.ReadMessage;
import doro.assistance.core.objects.dto.RemoteCommand;
import doro.assistance.core.objects.dto.WriteMessage;
import doro.assistance.core.parsers.DoroXmlReadWriteParser;
import doro.assistance.core.util.CoreCommonUtils;
import doro.assistance.core.util.CoreConstant;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class RemoteSettingHandler {
    /**
     * Largest packet length that validateHeader accepts, and the limit advertised in the READY
     * reply as T1024.
     */
    public static final int PARAMETER_T = 1024;
    private static final int PACKET_CODE_END = 1;
    /**
     * Status codes sent as decimal text inside a QueryAck; validateHeader and validateContent
     * return them, and only zero produces a positive acknowledgement.
     */
    private static final int STATUS_CODE_NO_ERROR = 0;
    private static final int STATUS_CODE_ERROR_SMALLER_10 = 1;
    private static final int STATUS_CODE_ERROR_BIGGER_PARAMETER_T = 2;
    private static final int STATUS_CODE_ERROR_DIFFERENT_SIZE = 3;
    private static final int STATUS_CODE_ERROR_WRONG_CRC16 = 4;
    private static final int ERROR_CODE_INVALID_FORMAT = 5;

    /**
     * Volatile so the instance created under the synchronized getInstance is seen by other
     * threads; RemoteSettingRunnable reaches the handler only through it.
     */
    private static volatile RemoteSettingHandler instance;
    private DaTransportListener listener;
    private DataOutputStream dataOutputStream = null;
    private SettingObject settingObject;
    private DoroXmlMessageHandler messageHandler;
    /**
     * Session mode chosen from the last parsed request: flagRead keeps later packets out of header
     * validation until every read packet is acknowledged, and flagWrite makes the end marker
     * deliver the updated setting.
     */
    private boolean flagWrite = false;
    private boolean flagRead = false;
    /**
     * Response packets built for the current read request; null until the read request is
     * processed, so it is built once per request.
     */
    private List<String> packetList = null;
    private DoroObject doroObject;
    /**
     * Last parsed header; its packet numbers pick the QueryAck number and the READY form, and
     * resetParameter leaves it in place.
     */
    private Header header = null;
    /**
     * Number of read packets the peer has acknowledged, which is also the index of the next packet
     * to send.
     */
    private int count = 0;
    /**
     * True while a read packet has been sent and its acknowledgement is still due; another send
     * attempt in this state becomes an error.
     */
    private boolean isRepeat = false;

    private RemoteSettingHandler() {
    }

    public static synchronized RemoteSettingHandler getInstance() {
        if (instance == null) {
            instance = new RemoteSettingHandler();
        }
        return instance;
    }

    /**
     * Must run before the other methods: until it does, messageHandler is null so
     * checkResponseAlarm does nothing, and sendResponse drops every write.
     */
    public void init(DataOutputStream dataOutputStream, SettingObject settingObject, DaTransportListener listener) {
        this.messageHandler = new DoroXmlMessageHandler();
        this.dataOutputStream = dataOutputStream;
        this.settingObject = settingObject;
        this.listener = listener;
    }

    /**
     * Returns true only for an ACK of type m with a matching password, after replying READY with
     * T1024; a null unpack result or a wrong password sends the error frame, and a body not
     * starting with <ACK> is ignored.
     */
    public boolean checkResponseAlarm(String body) throws IOException, DoroXmlException {
        if (messageHandler != null && body.startsWith("<ACK>")) {
            AckMessage ackMessage = (AckMessage) messageHandler.unpack(body);
            if (ackMessage == null) {
                System.out.println("ackMessage is null");
                sendError();
                return false;
            }
            if (ackMessage.getAckType() == AckType.m) {
                if (!isCorrectPass(ackMessage)) {
                    System.out.println("ackMessage pass is incorrect");
                    sendError();
                    return false;
                }
                // send ready
                sendResponse(buildReadyString(PARAMETER_T).getBytes());
                return true;
            }
            // Any other ACK type is handed to the listener unprocessed and still reports false.
            System.out.println("ackMessage is not m");
            if (listener != null) {
                listener.onReceivedSuccess(body);
            }
        }
        return false;
    }

    /**
     * Returns whether the receive loop should keep reading: true after a processed read or write
     * step, false after the end marker, an error frame, a rejected request or a request that is
     * neither read nor write.
     */
    public boolean handleRemoteSetting(byte[] response) throws IOException, DoroXmlException {
        // An empty read means no data was waiting yet, so the loop keeps polling.
        if (response == null || response.length == 0) {
            return true;
        }
        // The end marker closes the session: a write session reports the stored setting, any other
        // reports success, and the peer gets a positive QueryAck with packet number 1.
        if (new String(response).startsWith("<@E>")) {
            if (flagWrite && listener != null) {
                listener.onUpdateSetting(settingObject);
            } else {
                listener.onRemoteSuccess();
            }
            sendResponse(new QueryAck(PACKET_CODE_END, true, String.valueOf(STATUS_CODE_NO_ERROR)).toByteArray());
            return false;
        }
        // Outside a read session every packet is a new request with header and XML content; during
        // one, incoming packets are acknowledgements and skip this block.
        if (!flagRead) {
            //validate Header
            int status = validateHeader(response);

            // validateHeader returns before parsing for packets shorter than the header, so the
            // length is checked here as well as the field.
            if (header == null || response.length < CoreConstant.HEADER_SIZE) {
                sendError();
                return false;
            }

            byte[] headerBytes = new byte[CoreConstant.HEADER_SIZE];
            byte[] contentBytes = new byte[response.length - CoreConstant.HEADER_SIZE];

            System.arraycopy(response, 0, headerBytes, 0, headerBytes.length);
            System.arraycopy(response, CoreConstant.HEADER_SIZE, contentBytes, 0, contentBytes.length);

            String dataXmlRecv = new String(contentBytes);

            // validate content
            int contentStatus = validateContent(dataXmlRecv, status);

            if (contentStatus != STATUS_CODE_NO_ERROR) {
                sendResponse(new QueryAck(header.numPacketProcess, false, String.valueOf(contentStatus)).toByteArray());
                return false;
            }
            // The positive acknowledgement goes out before the request is acted on.
            sendResponse(new QueryAck(header.numPacketProcess, true, String.valueOf(contentStatus)).toByteArray());

            // Handle read configuration
            if (doroObject instanceof ReadMessage) {
                flagWrite = false;
                flagRead = true;
            } else if (doroObject instanceof WriteMessage) {
                flagWrite = true;
                flagRead = false;
            } else {
                flagWrite = false;
                flagRead = false;
            }

        }

        if (flagRead) {
            // A 3-byte packet is the peer's acknowledgement of the last read packet, and status 1
            // means accepted; with three prepared packets the third acknowledgement makes count 3,
            // READY is sent and the session state is reset.
            if (response.length == 3) {
                ResponseAck responseAck = new ResponseAck(response);
                if (responseAck.status != 1) {
                    sendError();
                    return false;
                }
                count++;
                isRepeat = false;
                if (count >= packetList.size()) {
                    // READY carries T1024 when the header marked the last packet of the request
                    // (total 1, or process equal to total) and is plain otherwise, so packet 2 of
                    // 3 gets plain READY.
                    if (header.numPacketTotal == 1 || header.numPacketProcess == header.numPacketTotal) {
                        sendResponse(buildReadyString(PARAMETER_T).getBytes());
                    } else {
                        sendResponse(buildReadyString(STATUS_CODE_NO_ERROR).getBytes());
                    }
                    resetParameter();
                    return true;
                }
            }
            // Reached on the request packet itself, which builds the responses from the parsed
            // request, the current settings and the value of getTrx; no commands or no packets is
            // an error.
            if (packetList == null) {
                // handle Packet List
                List<RemoteCommand> remoteCommands = RemoteSettingHandleRead.readQuery(doroObject, settingObject);
                if (remoteCommands == null) {
                    sendError();
                    return false;
                }
                packetList = RemoteSettingHandleRead.buildResponsePacket(remoteCommands, settingObject.getTrx());
                if (packetList == null || (packetList != null && packetList.size() <= 0)) {
                    sendError();
                    return false;
                }

            }

            if (count < packetList.size()) {
                // A packet that is not a valid acknowledgement, arriving while one is awaited,
                // ends the session with an error.
                if (isRepeat) {
                    sendError();
                    return false;
                }
                LogUtils.e(RemoteSettingHandler.class.getSimpleName(), packetList.get(count));
                // Sends the packet at index count, passing that index and the list size along with
                // it.
                RemoteSettingHandleRead.handleRead(dataOutputStream, packetList.get(count), count, packetList.size());
                isRepeat = true;
            }
            return true;
        }

        if (flagWrite) {
            // Handle write message
            new RemoteSettingHandleWrite().handleWrite(doroObject);
            if (header.numPacketTotal == 1 || header.numPacketProcess == header.numPacketTotal) {
                sendResponse(buildReadyString(PARAMETER_T).getBytes());
            } else {
                sendResponse(buildReadyString(STATUS_CODE_NO_ERROR).getBytes());
            }
            return true;
        }

        return false;
    }

    /**
     * Validate header response
     *
     * @param responseBody the received packet
     * @return Base on the state to send a response
     */
    private int validateHeader(byte[] responseBody) {
        if (responseBody == null || responseBody.length <= 0) {
            return ERROR_CODE_INVALID_FORMAT;
        }

        int status = STATUS_CODE_NO_ERROR;
        // Checks run in order and the first failure wins: shorter than the header 1, longer than
        // 1024 bytes 2, unusable header or non-positive dataSize 5, length not equal to
        // HEADER_SIZE plus dataSize 3, CRC mismatch over the content 4.
        if (responseBody.length < CoreConstant.HEADER_SIZE) {
            return STATUS_CODE_ERROR_SMALLER_10;
        } else if (responseBody.length > PARAMETER_T) {
            return STATUS_CODE_ERROR_BIGGER_PARAMETER_T;
        } else {
            header = readerHeader(responseBody);
            if (header == null || header.dataSize <= 0) {
                status = ERROR_CODE_INVALID_FORMAT;
                return status;
            }
        }

        // For a dataSize of 50 the packet must be exactly HEADER_SIZE + 50 bytes long; only then
        // is the CRC computed over those 50 bytes.
        if (responseBody.length != header.dataSize + CoreConstant.HEADER_SIZE) {
            status = STATUS_CODE_ERROR_DIFFERENT_SIZE;
        } else {
            byte[] contentBytes = new byte[responseBody.length - CoreConstant.HEADER_SIZE];
            System.arraycopy(responseBody, CoreConstant.HEADER_SIZE, contentBytes, 0, responseBody.length - CoreConstant.HEADER_SIZE);
            if (Header.crc16ccit(contentBytes) != header.crc16ccit) {
                status = STATUS_CODE_ERROR_WRONG_CRC16;
            }
        }
        return status;
    }

    /**
     * Validate content
     *
     * @param body the content
     * @param defaultValue the value returned when the content is a valid read or write message
     * @return the state when send response
     * @throws DoroXmlException if the content cannot be parsed
     */
    private int validateContent(String body, int defaultValue) throws DoroXmlException {
        int status = defaultValue;
        // Only content starting with <@R> or <@W> is parsed, and the result is kept in doroObject
        // for handleRemoteSetting.
        if (body.startsWith("<@R>") || body.startsWith("<@W>")) {
            doroObject = new DoroXmlReadWriteParser().parse(body);
            if (doroObject == null) {
                status = ERROR_CODE_INVALID_FORMAT;
            }
        } else {
            status = ERROR_CODE_INVALID_FORMAT;
        }

        return status;
    }

    /**
     * State is reset before the error frame is written, so a failing write still leaves the
     * handler ready for a new session.
     */
    private void sendError() throws IOException {
        listener.onError("Error: Something went wrong, the device need to send ERROR signal.");
        resetParameter();
        sendResponse("<@ERROR><@\\ERROR>".getBytes());
    }

    public void sendResponse(byte[] b) throws IOException {
        // Without an initialized stream the bytes are discarded with only a console note, and the
        // caller sees no failure.
        if (dataOutputStream == null) {
            System.out.println("dataOutputStream is null");
            return;
        }
        dataOutputStream.write(b);
    }

    /**
     * The password must equal the value generatePASS derives from the IMEI of the current
     * settingObject; a null or empty password fails before any hashing.
     */
    private boolean isCorrectPass(AckMessage ackMessage) {
        if (ackMessage == null || ackMessage.getPass() == null || ackMessage.getPass().isEmpty()) {
            System.out.println("pass is null");
            return false;
        }

        String hash = CoreCommonUtils.generatePASS(settingObject.getImei());
        return hash.equals(ackMessage.getPass());
    }

    /**
     * Takes the first HEADER_SIZE bytes; validateHeader calls it only after checking the length,
     * since a shorter array would make arraycopy throw.
     */
    private Header readerHeader(byte[] headerData) {
        if (headerData == null || headerData.length <= 0) {
            return null;
        }
        byte[] headerBytes = new byte[CoreConstant.HEADER_SIZE];
        System.arraycopy(headerData, 0, headerBytes, 0, CoreConstant.HEADER_SIZE);
        return new Header(headerBytes);
    }

    /**
     * Clears the per-request state but keeps the header, stream, listener and settings, so the
     * next request reuses the same connection setup.
     */
    public void resetParameter() {
        this.packetList = null;
        this.flagRead = false;
        this.flagWrite = false;
        this.isRepeat = false;
        this.doroObject = null;
        this.count = 0;
    }

    public SettingObject getSettingObject() {
        return settingObject;
    }

    /**
     * Replacing the settings also notifies the listener, so init must have supplied one.
     */
    public synchronized void setSettingObject(SettingObject settingObject) {
        this.settingObject = settingObject;
        listener.onUpdateSetting(settingObject);
    }

    /**
     * Zero yields the plain READY frame; any other argument yields the frame with the fixed text
     * T1024, whatever its value.
     */
    public String buildReadyString(int parameterT) {
        return parameterT == STATUS_CODE_NO_ERROR
                ? "<@READY><@\\READY>"
                : "<@READY>T1024<@\\READY>";
    }
}
