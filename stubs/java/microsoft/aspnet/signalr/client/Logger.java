// Stand-in for the ASP.NET SignalR Java client (not served here): its logger.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
