/*
 * Runs a fingerprint authentication on FingerprintManager and reports the outcome to a Listener:
 * success calls onSucceeded, while both a rejected finger and an error call onFailed. One
 * CancellationSignal is held per session; cancel() stops it, and the next authenticate() starts a
 * new one.
 */
package app.crypto;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintCallback extends FingerprintManager.AuthenticationCallback{

    private final Listener listener;
    /**
     * The signal is replaced with a fresh one when authenticate is called after cancel(),
     * so later authenticate calls on this instance can proceed.
     */
    private CancellationSignal cancellationSignal = new CancellationSignal();

    public FingerprintCallback(Listener listener) {
        this.listener = listener;
    }

    public void authenticate(FingerprintManager fingerprintManager) {
        if (cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
        }
        try {
            // Passes no crypto object, flags 0 and no handler; a SecurityException is swallowed,
            // so in that case the listener hears nothing.
            fingerprintManager.authenticate(null, cancellationSignal, 0,  this, null);
        } catch (SecurityException ignore) {
        }
    }

    public void cancel() {
        cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        listener.onFailed();
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        listener.onFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        listener.onSucceeded();
    }

    public interface Listener {
        void onSucceeded();
        void onFailed();
    }

}
