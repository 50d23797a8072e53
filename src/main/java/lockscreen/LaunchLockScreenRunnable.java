/*
 * Starts LockScreenActivity from the context handed over by ChargingReceiver when the posted delay
 * runs out.
 */
package lockscreen;

import android.content.Context;
import android.content.Intent;

class LaunchLockScreenRunnable implements Runnable
{
    final ChargingReceiver receiver;
    final Context context;
    
    LaunchLockScreenRunnable(final ChargingReceiver receiver, final Context context) {
        super();
        this.receiver = receiver;
        this.context = context;
    }
    
    @Override
    public void run() {
        final Intent intent = new Intent(this.context, LockScreenActivity.class);
        // setFlags replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A receiver's context is not an Activity, so the start needs FLAG_ACTIVITY_NEW_TASK,
        // which the flags above include.
        this.context.startActivity(intent);
    }
}
