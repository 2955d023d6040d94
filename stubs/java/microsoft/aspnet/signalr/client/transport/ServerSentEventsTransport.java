// Stand-in for the ASP.NET SignalR Java client (not served here): the server-sent-events transport.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {

    private final Logger mLogger;

    public ServerSentEventsTransport(Logger logger) {
        mLogger = logger;
    }

    @Override
    public String getName() {
        return "serverSentEvents";
    }

    public Logger getLogger() {
        return mLogger;
    }
}
