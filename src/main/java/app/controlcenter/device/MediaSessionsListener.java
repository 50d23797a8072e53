/*
 * Forwards each change in active media sessions to the owner's updateActiveSessions, skipping
 * callbacks whose controller list is null. The owner is fixed when the listener is made.
 */
package app.controlcenter.device;

import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import java.util.List;

class MediaSessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    final MediaSessionHandler owner;

    MediaSessionsListener(MediaSessionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {

        if (controllers != null) {
            owner.updateActiveSessions(controllers);
        }
    }
}
