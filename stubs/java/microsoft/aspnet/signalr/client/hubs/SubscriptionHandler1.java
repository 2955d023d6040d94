// Stand-in for the ASP.NET SignalR Java client (not served here): a hub event handler of 1 argument(s).
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}
