/*
 * Picks the concrete protocol handler. A null, empty or unmatched gateway type falls back to
 * DsipProtocolHandler, and only the value in CoreConstant.SCAIP_PROTOCOL_MODE selects
 * ScaipProtocolHandler.
 */
package doro.assistance.core.protocols;

import doro.assistance.core.util.CoreConstant;

public class ProtocolHandlerFactory {

    public static ProtocolHandler getProtocolHandler(String gatewayType, String host, int port){
        ProtocolHandler protocolHandler;
        if(gatewayType == null || gatewayType.isEmpty()){
            protocolHandler = new DsipProtocolHandler(host, port);
        }else{
            switch (gatewayType){
                case CoreConstant.SCAIP_PROTOCOL_MODE:
                    protocolHandler = new ScaipProtocolHandler(host, port);
                    break;
                default:
                    protocolHandler = new DsipProtocolHandler(host, port);
                    break;
            }
        }
        return protocolHandler;
    }

    public static ProtocolHandler getDsipProtocolHandler(String host, int port){
        return new DsipProtocolHandler(host, port);
    }

    /**
     * When ico is true this returns the SIP-based ScaipIcoProtocolHandler; when false it returns
     * ScaipProtocolHandler.
     */
    public static ProtocolHandler getScaipProtocolHandler(boolean ico, String host, int port){
        return ico ? new ScaipIcoProtocolHandler(host, port) : new ScaipProtocolHandler(host, port);
    }
}
