// Stand-in for the ASP.NET SignalR Java client (not served here): a transport.
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport {
    String getName();
}
