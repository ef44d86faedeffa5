/*
 * Adapts the SdkInitListener callbacks to a suspended coroutine. Success resumes the held
 * continuation with Unit, and failure resumes it with a failure that wraps the reported Throwable,
 * so the waiting caller either returns normally or has that error thrown.
 */
package app.core;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

import net.almenex.adsdk.base.listeners.SdkInitListener;

public final class SdkInitContinuationListener implements SdkInitListener {
    public final CancellableContinuation continuation;

    public SdkInitContinuationListener(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onInitializationComplete() {
        // The continuation is not resumed once it is cancelled or already resumed, so a late or
        // repeated callback is dropped.
        if (continuation.isActive()) {
            // Result is an inline class, so its raw value is passed.
            continuation.resumeWith(Unit.INSTANCE);
        }
    }

    @Override
    public final void onInitializationFailed(Throwable error) {
        if (continuation.isActive()) {
            continuation.resumeWith(ResultKt.createFailure(error));
        }
    }
}
