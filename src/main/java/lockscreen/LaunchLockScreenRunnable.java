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
        // Raw flag value; setFlags replaces any flags already on the intent.
        intent.setFlags(272629760);
        // Starts from the receiver's context, not from an activity.
        this.context.startActivity(intent);
    }
}
