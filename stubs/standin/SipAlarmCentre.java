// Stand-in for the alarm receiving centre's SCAIP endpoint over SIP and its heartbeat (ICO) receiver
// (the real centre cannot be had here): a JAIN-SIP (android.javax.sip) UDP endpoint on a loopback
// port that answers every MESSAGE with 200 OK, keeps its body and, when its caller has set one, sends
// the <mrs> answer back as a MESSAGE to the phone's From address.
package standin;

import android.javax.sip.DialogTerminatedEvent;
import android.javax.sip.IOExceptionEvent;
import android.javax.sip.ListeningPoint;
import android.javax.sip.RequestEvent;
import android.javax.sip.ResponseEvent;
import android.javax.sip.SipFactory;
import android.javax.sip.SipListener;
import android.javax.sip.SipProvider;
import android.javax.sip.SipStack;
import android.javax.sip.TimeoutEvent;
import android.javax.sip.TransactionTerminatedEvent;
import android.javax.sip.address.AddressFactory;
import android.javax.sip.header.FromHeader;
import android.javax.sip.header.HeaderFactory;
import android.javax.sip.header.ViaHeader;
import android.javax.sip.message.MessageFactory;
import android.javax.sip.message.Request;
import android.javax.sip.message.Response;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SipAlarmCentre implements SipListener, AutoCloseable {

    private static final String HOST = "127.0.0.1";
    private static final AtomicInteger STACKS = new AtomicInteger();

    private final int port;
    private final SipStack sipStack;
    private final SipProvider sipProvider;
    private final AddressFactory addressFactory;
    private final HeaderFactory headerFactory;
    private final MessageFactory messageFactory;
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private volatile String answer;

    /** On a free loopback port. */
    public SipAlarmCentre() throws Exception {
        this(freePort());
    }

    /** On the given loopback port (5060 for the heartbeat, which the phone sends to the default port). */
    public SipAlarmCentre(int port) throws Exception {
        this.port = port;
        SipFactory sipFactory = SipFactory.getInstance();
        sipFactory.setPathName("android.gov.nist");
        addressFactory = sipFactory.createAddressFactory();
        headerFactory = sipFactory.createHeaderFactory();
        messageFactory = sipFactory.createMessageFactory();
        Properties properties = new Properties();
        properties.setProperty("android.javax.sip.STACK_NAME", "sip-alarm-centre-" + STACKS.incrementAndGet());
        sipStack = sipFactory.createSipStack(properties);
        ListeningPoint listeningPoint = sipStack.createListeningPoint(HOST, port, ListeningPoint.UDP);
        sipProvider = sipStack.createSipProvider(listeningPoint);
        sipProvider.addSipListener(this);
    }

    /** "127.0.0.1:port", the form the settings url1/url2/ico take. */
    public String address() {
        return HOST + ":" + port;
    }

    /** The <mrs> body sent back after each following MESSAGE; null sends only the 200 OK. */
    public void answerWith(String mrs) {
        answer = mrs;
    }

    /** Bodies of the MESSAGEs received, in order. */
    public List<String> received() {
        return received;
    }

    @Override
    public void processRequest(RequestEvent requestEvent) {
        Request request = requestEvent.getRequest();
        byte[] body = request.getRawContent();
        received.add(body == null ? "" : new String(body, StandardCharsets.UTF_8));
        try {
            sipProvider.sendResponse(messageFactory.createResponse(Response.OK, request));
            String mrs = answer;
            if (mrs != null && Request.MESSAGE.equals(request.getMethod())) {
                sendAnswer((FromHeader) request.getHeader(FromHeader.NAME), mrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A new MESSAGE from the centre to the phone's From address, carrying the <mrs>. */
    private void sendAnswer(FromHeader phone, String mrs) throws Exception {
        FromHeader from = headerFactory.createFromHeader(addressFactory.createAddress(
                addressFactory.createSipURI("scaipcaretech", address())), String.valueOf(System.nanoTime()));
        ViaHeader via = headerFactory.createViaHeader(HOST, port, ListeningPoint.UDP, null);
        Request request = messageFactory.createRequest(phone.getAddress().getURI(), Request.MESSAGE,
                sipProvider.getNewCallId(), headerFactory.createCSeqHeader(1L, Request.MESSAGE), from,
                headerFactory.createToHeader(phone.getAddress(), null), Collections.singletonList(via),
                headerFactory.createMaxForwardsHeader(70));
        request.setContent(mrs, headerFactory.createContentTypeHeader("application", "scaip+xml"));
        sipProvider.getNewClientTransaction(request).sendRequest();
    }

    @Override
    public void processResponse(ResponseEvent responseEvent) {
    }

    @Override
    public void processTimeout(TimeoutEvent timeoutEvent) {
    }

    @Override
    public void processIOException(IOExceptionEvent exceptionEvent) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
    }

    private static int freePort() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(HOST));
        int free = socket.getLocalPort();
        socket.close();
        return free;
    }

    @Override
    public void close() {
        sipStack.stop();
    }
}
