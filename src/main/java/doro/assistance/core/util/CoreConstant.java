/*
 * Protocol constants grouped into nested holder classes by use: message tags, command names,
 * numeric HTTP message types, socket limits and SIP settings. Every value is a literal fixed at
 * compile time. CoreCommonUtils reads SOCKET_SETTING.TCP_BUFFER_SIZE as the largest frame length
 * it will accept.
 */
package doro.assistance.core.util;

public class CoreConstant {

	public static final int HEADER_SIZE = 10;

	/**
	 * The protocol modes are strings, so compare them with "3" and "5", not with ints.
	 */
	public static final String DSIP_PROTOCOL_MODE = "3";
	public static final String SCAIP_PROTOCOL_MODE = "5";
	
	public static final String DATA_INVALID = "Invalid data.";
	public static final String NO_MATCH_SYNTAX = "message syntax is miss-matched.";

	public static class CONNECTION_REQUEST {
		public static final String J_TAG = "<J>";
		public static final String T_TAG = "<T>";
		public static final String F_TAG = "<F>";
		public static final String U_TAG = "<U>";
		public static final String PASS_TAG = "<PASS>";
		public static final String ADDRESS_TAG = "<ADDR>";
		public static final String APN_TAG = "<APN>";
	}

	public static class DORO_XML {
		public static final String IPC_TAG = "<@IPC>";
		/**
		 * ACK_TAG has no @ after the bracket, unlike the request tags below it, and it differs
		 * from the <\ACK> terminator that readStringFromInputStream waits for.
		 */
		public static final String ACK_TAG = "<ACK>";
		
		public static final String RUOK_TAG = "<@RUOK>";
		public static final String WRITE_TAG = "<@W>";
		public static final String READ_TAG = "<@R>";
		public static final String RT_CONNECTION_REQUEST_TAG = "<@RTC>";
		public static final String GPS_REQUEST_TAG = "<@GPSREQ>";
		public static final String ACTIVE_TAG = "<@ACT>";
		public static final String DEACTIVE_TAG = "<@DEACT>";
	}
	
	public static class JSON{
		public static final String IPC_CMD = "IPC";
		public static final String RUOK_CMD = "RUOK";
		
		public static final String RTC_CMD = "RTC";
		public static final String GPS_REQUEST_CMD = "GPSREQ";
		public static final String ACK_CMD = "ACK";
		
	}

	public static class XML {
		public static final String SNU_TAG = "snu";
		public static final String CRE_TAG = "cre";
		public static final String MRE_TAG = "mre";
	}

	/**
	 * The codes run from 101 to 106 and then jump to 109, so 107 and 108 are not defined here.
	 */
	public static class HTTP_TYPE {
		public static final int DEVICE_FACTORY_CONFIGURATION = 101;
		public static final int DEVICE_CONFIGURATION = 102;
		public static final int SETTING_REQUEST = 103;
		public static final int REMOTE_CONFIGURATION_ACK = 104;
		public static final int REMOTE_CONFIGURATION = 105;
		public static final int SENDING_ALARM = 106;
		public static final int DEFAULT_REMOTE_CONFIGURATION = 109;
	}

	public static class SOCKET_SETTING {
		public static final int CONNECTION_TIMEOUT = 10000;
		/**
		 * readByteFromInputStream rejects any length prefix above this value.
		 */
		public static final int TCP_BUFFER_SIZE = 1048576;// 1MB
	}

	public static class SIP_CONFIG {
		public static final String SIP_IP_ADDRESS = "SIP_ADDRESS";
		public static final String ARC_IP_SERVER = "203.0.113.10";

		public static final String TO_USER_NAME = "arcreceiver";
		public static final String FROM_USER_NAME = "CareIP";
		public static final String STACK_NAME = "android.javax.sip.STACK_NAME";
		public static final String MESSAGE = "MESSAGE";
		public static final String ADDRESS_NAME = "CareIP";
		public static final String PATH_NAME = "android.gov.nist";

		/**
		 * The SIP standard expects a Via branch value to begin with this prefix.
		 */
		public static final String BRANCH = "z9hG4bK-";
		public static final String TCP = "tcp";
		public static final String UDP = "udp";
		public static final String DAA = "Doro Alarm Application";
	}
}
