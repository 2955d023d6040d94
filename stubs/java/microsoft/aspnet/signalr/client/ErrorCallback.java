// Stand-in for the ASP.NET SignalR Java client (not served here): error callback.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
