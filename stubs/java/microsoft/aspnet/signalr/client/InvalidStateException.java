// Stand-in for the ASP.NET SignalR Java client (not served here): a call made in the wrong state.
package microsoft.aspnet.signalr.client;

public class InvalidStateException extends RuntimeException {
    public InvalidStateException(String message) {
        super(message);
    }
}
