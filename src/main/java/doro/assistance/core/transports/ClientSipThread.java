/*
 * Builds one JAIN SIP stack on demand. It uses the stack to send text payloads to a configured
 * server as SIP MESSAGE requests, and it answers incoming MESSAGE requests with 200 OK.
 * setDefaultConfig stores the server address and the listener and then calls initSip. initSip must
 * succeed before sendMessage, which relies on the factories, provider and local address that init
 * sets. Methods that touch shared state are synchronized. The SipListener callbacks are not, and
 * they only read the factories, provider and listener.
 */
package doro.assistance.core.transports;

import android.javax.sip.DialogTerminatedEvent;
import android.javax.sip.IOExceptionEvent;
import android.javax.sip.InvalidArgumentException;
import android.javax.sip.ListeningPoint;
import android.javax.sip.ObjectInUseException;
import android.javax.sip.PeerUnavailableException;
import android.javax.sip.RequestEvent;
import android.javax.sip.ResponseEvent;
import android.javax.sip.ServerTransaction;
import android.javax.sip.SipException;
import android.javax.sip.SipFactory;
import android.javax.sip.SipListener;
import android.javax.sip.SipProvider;
import android.javax.sip.SipStack;
import android.javax.sip.TimeoutEvent;
import android.javax.sip.TransactionTerminatedEvent;
import android.javax.sip.TransportNotSupportedException;
import android.javax.sip.address.Address;
import android.javax.sip.address.AddressFactory;
import android.javax.sip.address.SipURI;
import android.javax.sip.header.CSeqHeader;
import android.javax.sip.header.CallIdHeader;
import android.javax.sip.header.FromHeader;
import android.javax.sip.header.HeaderFactory;
import android.javax.sip.header.MaxForwardsHeader;
import android.javax.sip.header.ToHeader;
import android.javax.sip.header.UserAgentHeader;
import android.javax.sip.header.ViaHeader;
import android.javax.sip.message.MessageFactory;
import android.javax.sip.message.Request;
import android.javax.sip.message.Response;

import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.core.events.DaSipTransportListener;
import doro.assistance.core.util.CoreCommonUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TooManyListenersException;

/**
 * Wraps the JAIN SIP stack. It sends SCAIP payloads as SIP MESSAGE requests and reports every
 * stack event but provisional responses to daSipTransportListener.
 */
public class ClientSipThread implements SipListener {

    private static final String TAG = ClientSipThread.class.getName();

    /**
     * Each successful init creates only one of the two listening points, UDP or the TCP fallback.
     */
    private ListeningPoint tcpListeningPoint;

    private SipProvider sipProvider;

    private SipStack sipStack;

    private ListeningPoint udpListeningPoint;

    private HeaderFactory headerFactory;

    private AddressFactory addressFactory;

    private MessageFactory messageFactory;

    /**
     * These hold the local address and port picked at init. They are reused in the From, Via and
     * Call-ID headers of every request.
     */
    private String fromIp;
    private int fromPort;

    private String ipServer;

    private DaSipTransportListener daSipTransportListener;

    /**
     * Guards initSip so the stack is built once. It is set only as the last step of a successful
     * init.
     */
    private boolean initialized;

    /**
     * Every constructor call overwrites this with the newest object.
     */
    private static ClientSipThread INSTANCE;

    private int portServer;

    /**
     * When INSTANCE is null, the new object's constructor stores itself, so later calls return
     * that same object. Calling the constructor directly replaces it.
     */
    public static ClientSipThread getINSTANCE() {
        if (INSTANCE == null){
            return new ClientSipThread();
        }
        return INSTANCE;
    }

    public ClientSipThread(){
        INSTANCE= this;
    }

    /**
     * Errors from initSip are logged and thrown on as a SipException, so the caller does not send.
     * The initialized flag is set only once the stack is listening, so a failed init is retried.
     */
    public synchronized void setDefaultConfig(DaSipTransportListener daSipTransportListener, String ip, int port) throws SipException {
        // These fields are stored before initSip because it reads ipServer for SIP_ADDRESS. When
        // already initialized, only these fields change.
        this.ipServer = ip ;
        this.portServer = port;
        this.daSipTransportListener = daSipTransportListener;
        try {
            initSip();
        } catch (InvalidArgumentException | TransportNotSupportedException | TooManyListenersException
                | PeerUnavailableException | ObjectInUseException e) {
            LogUtils.e(TAG, e.getMessage());
            throw new SipException(e.getMessage(), e);
        }
    }



    public synchronized void initSip() throws InvalidArgumentException, TransportNotSupportedException, TooManyListenersException, PeerUnavailableException, ObjectInUseException {
        // Only the first call that succeeds builds the stack. Later server address changes do not
        // reach SIP_ADDRESS, but sendMessage reads ipServer and portServer on every send.
        if (initialized) return;

        SipFactory sipFactory = SipFactory.getInstance();
        // The factory loads its stack classes under this path name prefix.
        sipFactory.setPathName("android.gov.nist");

        // A new local IP and free port are looked up on each init attempt, including retries.
        fromIp = CoreCommonUtils.getLocalIpAddress();
        fromPort = CoreCommonUtils.findFreePort();
        // Factories kept from an earlier failed attempt are reused, and each one is created only
        // while null.
        if (headerFactory == null) {
            headerFactory = sipFactory.createHeaderFactory();
        }
        if (addressFactory == null){
            addressFactory = sipFactory.createAddressFactory();
        }
        if (messageFactory == null){
            messageFactory = sipFactory.createMessageFactory();
        }

        // sipStack is non-null here only when an earlier attempt failed after createSipStack. Its
        // listening points and provider are removed before a new stack is built.
        if (sipStack != null){
            if (tcpListeningPoint != null){
                sipStack.deleteListeningPoint(tcpListeningPoint);
            }
            if (udpListeningPoint != null){
                sipStack.deleteListeningPoint(udpListeningPoint);
            }
            if (sipProvider != null){
                sipProvider.removeSipListener(this);
                sipStack.deleteSipProvider(sipProvider);
            }
        }

        Properties properties = new Properties();
        // JAIN SIP requires a stack name property.
        properties.setProperty("android.javax.sip.STACK_NAME", "Doro Alarm Application");
        properties.setProperty("SIP_ADDRESS", ipServer);
        sipStack = sipFactory.createSipStack(properties);

        try {
            // If the TCP fallback in the catch block also fails, the exception propagates and
            // initialized stays false.
            udpListeningPoint = sipStack.createListeningPoint(fromIp, fromPort,
                    "udp");
            sipProvider = sipStack.createSipProvider(udpListeningPoint);
            sipProvider.addSipListener(this);
        } catch (TransportNotSupportedException | InvalidArgumentException e) {
            // Fall back to TCP when the UDP listening point can't be created

            tcpListeningPoint = sipStack.createListeningPoint(fromIp, fromPort,
                    "tcp");
            sipProvider = sipStack.createSipProvider(tcpListeningPoint);
            sipProvider.addSipListener(this);

        }
        // Set last, so any exception above leaves the next call free to retry.
        initialized = true;
    }

    /**
     * initSip must have succeeded first, or addressFactory is null and this throws
     * NullPointerException. Each call builds a new request from the device IMEI and software
     * version in Constant.SETTING_OBJECT and the current ipServer and portServer.
     */
    public synchronized void sendMessage(String data ) throws ParseException, InvalidArgumentException, SipException {
        // create From header
        SipURI fromAddress = addressFactory.createSipURI("CareIP-"+Constant.SETTING_OBJECT.getImei(),
                fromIp + ":" + fromPort);
        Address fromNameAddress = addressFactory.createAddress(fromAddress);
        FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress,
                "CareIP");

        // The tag is the current time in milliseconds, so two sends in the same millisecond share
        // a tag.
        fromHeader.setTag(String.valueOf(System.currentTimeMillis()));

        // create To header
        SipURI toAddress = addressFactory.createSipURI("scaipcaretech", ipServer + ":" + portServer);
        Address toNameAddress = addressFactory.createAddress(toAddress);
        ToHeader toHeader = headerFactory.createToHeader(toNameAddress, "scaipcaretech");
        // A new request outside a dialog carries no To tag.
        toHeader.removeParameter("tag");

        SipURI requestURI = addressFactory.createSipURI("scaipcaretech",
                ipServer);
        // A payload containing "PI" anywhere gets a request URI with no port and transport=udp.
        // Every other payload gets portServer as the port.
        if (!data.contains("PI")){
            requestURI.setPort(portServer);
        } else {
            requestURI.setTransportParam("udp");
        }

        // create Via header
        ArrayList<ViaHeader> viaHeaders = new ArrayList<>();
        ViaHeader viaHeader = headerFactory.createViaHeader(fromIp, fromPort,
                "udp", null);
        viaHeaders.add(viaHeader);
        // "z9hG4bK" is the branch prefix required by RFC 3261. The timestamp makes the branch
        // differ from one millisecond to the next.
        viaHeader.setBranch("z9hG4bK-" + System.currentTimeMillis());

        // create Call-Id header
        CallIdHeader callidHeader = sipProvider.getNewCallId();
        callidHeader.setCallId(Constant.SETTING_OBJECT.getImei()+"@"+fromIp);

        // create CSeq header
        CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(1L,
                "MESSAGE");

        // create Max-Forwards header
        MaxForwardsHeader maxForwardsHeader = headerFactory
                .createMaxForwardsHeader(70);

        // create the request
        Request request = messageFactory.createRequest(requestURI,
                "MESSAGE", callidHeader, cSeqHeader, fromHeader,
                toHeader, viaHeaders, maxForwardsHeader);

        ArrayList<String> lstUserAgent = new ArrayList<>();
        lstUserAgent.add("CareTech CareIP " + Constant.SETTING_OBJECT.getSw());

        UserAgentHeader userAgent = headerFactory.createUserAgentHeader(lstUserAgent);
        request.addHeader(userAgent);

        // The payload is sent as the body with content type application/scaip+xml.
        request.setContent(data, headerFactory.createContentTypeHeader("application","scaip+xml"));
        // send the request out.
        sipProvider.sendRequest(request);
    }

    @Override
    public void processRequest(RequestEvent requestEvent) {
        System.out.print("processRequest");
        Request request = null;
        Response response = null;
        String method;
        FromHeader fromHeader = null;
        request = requestEvent.getRequest();
        method = request.getMethod();
        // Only MESSAGE is handled. Any other method gets an error callback and no SIP response.
        if (method.equals(Request.MESSAGE)) {
            fromHeader = (FromHeader) request.getHeader(FromHeader.NAME);
            // The listener receives the sender address and the body before the OK is built, so it
            // gets the message even if the reply fails.
            daSipTransportListener.onProcessMessage(fromHeader.getAddress().toString(), new String(request.getRawContent()));
            try {

                response = messageFactory.createResponse(Response.OK, request);
                ToHeader toHeader = (ToHeader) response
                        .getHeader(ToHeader.NAME);
                // Every OK carries the same fixed To tag.
                toHeader.setTag("888");
                // For a retransmitted request, the stack throws because a server transaction
                // already exists. The catch below reports that as "Can't send OK reply."
                ServerTransaction serverTransactionId = sipProvider
                        .getNewServerTransaction(request);

                serverTransactionId.sendResponse(response);

            } catch (final Throwable e) {
                System.out.print(e.getMessage());
                daSipTransportListener.onProcessError("Can't send OK reply.");
            }
        } else {
            daSipTransportListener.onProcessError("Bad request type: " + method);
        }
    }

    @Override
    public void processResponse(ResponseEvent responseEvent) {
        System.out.print("processResponse");
        Response response = responseEvent.getResponse();
        int statusCode = response.getStatusCode();
        // Only 2xx counts as success. Provisional 1xx responses are neither success nor error.
        if (statusCode >= 200 && statusCode < 300){
            daSipTransportListener.onProcessInfo(String.valueOf(statusCode));
        } else if (statusCode >= 300) {
            // Example: a 404 reaches the listener as "404 : Error when sending SIP Server".
            daSipTransportListener.onProcessError(String.valueOf(statusCode)+" : Error when sending SIP Server");
        }
    }

    @Override
    public void processTimeout(TimeoutEvent timeoutEvent) {
        System.out.print("processTimeout");
        daSipTransportListener.onProcessError("SIP: Time out");
    }

    @Override
    public void processIOException(IOExceptionEvent ioExceptionEvent) {
        daSipTransportListener.onProcessError("SIP: IO Exception");
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
        System.out.print("processTransactionTerminated");
        // Called for every transaction that ends, including successful ones, and each is passed to
        // onProcessError.
        daSipTransportListener.onProcessError("SIP: Transaction terminated");
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
        System.out.print("processDialogTerminated");
        daSipTransportListener.onProcessError("SIP: Dialog terminated");
    }

    /**
     * Takes effect on the next sendMessage without rebuilding the stack.
     */
    public void setPortServer(int portServer) {
        this.portServer = portServer;
    }

    public void setIpServer(String ipServer) {
        this.ipServer = ipServer;
    }
}
