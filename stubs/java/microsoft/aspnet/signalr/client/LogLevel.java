// Stand-in for the ASP.NET SignalR Java client (not served here): log levels.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical,
    Information,
    Verbose
}
