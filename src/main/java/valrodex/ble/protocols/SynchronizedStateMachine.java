/*
 * Wraps the stateless4j StateMachine so that trigger firing is serialized and logged, and adds
 * delayed firing on the Android main thread.
 */
package valrodex.ble.protocols;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.oxo42.stateless4j.StateMachine;

public class SynchronizedStateMachine<TState, TTrigger> extends StateMachine<TState, TTrigger> {
    
    private final String TAG = this.getClass().getSimpleName();
    
    SynchronizedStateMachine(TState state, Context appContext) {
        super(state);
    }

    @Override
    protected synchronized void publicFire(TTrigger trigger, Object... args){
        Log.i(TAG, "In state '" + getState() + "' Fire trigger: " + trigger);
        try {
            super.publicFire(trigger, args);
        } catch (IllegalStateException e) {
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Fires the trigger on the main looper after the given delay.
     * @param delay delay in milliseconds
     */
    void fireDelayed(final TTrigger trigger, int delay) {
        // Each call creates a Handler on the main looper; after the delay, the trigger goes
        // through fire and then the synchronized publicFire like any other.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fire(trigger);
            }
        }, delay);
    }
}
