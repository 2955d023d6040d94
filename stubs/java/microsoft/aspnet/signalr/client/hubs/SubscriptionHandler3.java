// Stand-in for the ASP.NET SignalR Java client (not served here): a hub event handler of 3 argument(s).
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler3<E1, E2, E3> {
    void run(E1 p1, E2 p2, E3 p3);
}
