package doro.assistance.core.protocols;

public class ProtocolHandlerFactory {

    public static ProtocolHandler getProtocolHandler(String gatewayType, String host, int port){
        ProtocolHandler protocolHandler;
        if(gatewayType == null || gatewayType.isEmpty()){
            protocolHandler = new DsipProtocolHandler(host, port);
        }else{
            switch (gatewayType){
                case "5":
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

    public static ProtocolHandler getScaipProtocolHandler(boolean ico, String host, int port){
        return ico ? new ScaipIcoProtocolHandler(host, port) : new ScaipProtocolHandler(host, port);
    }
}
