// Stand-in for the ASP.NET SignalR Java client (not served here): the result of a connection
// start or of an invocation, set once.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public class SignalRFuture<V> {

    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile boolean mCancelled;
    private volatile V mResult;
    private volatile Throwable mError;

    public void setResult(V result) {
        if (isDone()) return;
        mResult = result;
        mDone.countDown();
    }

    public void triggerError(Throwable error) {
        if (isDone()) return;
        mError = error;
        mDone.countDown();
    }

    public void cancel() {
        if (isDone()) return;
        mCancelled = true;
        mDone.countDown();
    }

    public boolean isDone() {
        return mDone.getCount() == 0;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public V get() throws InterruptedException, ExecutionException {
        mDone.await();
        if (mError != null) throw new ExecutionException(mError);
        return mResult;
    }
}
