/*
 * Keeps the control center's media model in step with the active music player and sends that
 * player media keys. Below Lollipop it listens for player broadcasts through a caller-supplied
 * receiver and aims keys at a stored player component. From Lollipop on it reads active sessions
 * from MediaSessionManager for NotificationListener, follows the first one through a
 * PlaybackCallback, and dispatches keys to that MediaController. Title, artist, package and play
 * state go into service.getModel(), and the view reloads them only while it is showing. Call
 * startListening first, since mediaController stays null until it runs.
 */
package app.controlcenter.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import app.controlcenter.AppPreferences;
import com.valtetro.controlcenterios.receiver.NotificationListener;
import com.valtetro.controlcenterios.receiver.PlaybackCallback;
import com.valtetro.controlcenterios.service.ControlCenterService;

import java.util.Iterator;
import java.util.List;

public class MediaSessionHandler {

    /**
     * Owning service; supplies the model, the control center view and the context for system
     * services and broadcasts.
     */
    private ControlCenterService service;
    private AudioManager audioManager;
    /**
     * Package of the followed session, copied into the model; the pre-Lollipop key broadcast is
     * also restricted to it.
     */
    private String packageName;
    /**
     * Identifies NotificationListener to MediaSessionManager; only an app whose notification
     * listener has notification access may read active sessions.
     */
    private ComponentName notificationComponent;
    private MediaSessionManager sessionManager;
    /**
     * Session currently followed; null until updateActiveSessions gets a non-empty list, then
     * replaced on every update whose list is not empty.
     */
    private MediaController mediaController;
    /**
     * Set by startListening so that later calls register nothing more.
     */
    private boolean registered = false;
    /**
     * Created on the first session update and reused for every controller followed afterwards.
     */
    private PlaybackCallback sessionCallback;
    /**
     * Non-null only after startListening ran on Lollipop or later; unregisterReceiver removes it
     * from the session manager.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;

    @SuppressLint("WrongConstant")
    public MediaSessionHandler(final ControlCenterService service) {
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    /**
     * Sends a media key such as KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE. Below Lollipop a single
     * ACTION_DOWN event goes out as an ordered ACTION_MEDIA_BUTTON broadcast. From Lollipop on, a
     * down and an up event go to the followed controller, and nothing is sent if no session has
     * been followed yet.
     */
    public void sendMediaKey(int code) {
        long downTime = SystemClock.uptimeMillis();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent keyEvent = new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, code, 0);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The target component comes from the saved music_app_package and music_app_activity
            // preferences, each defaulting to an empty string when unset.
            intent.setComponent(new ComponentName(AppPreferences.getInstance(service).getString("music_app_package", ""),
                    AppPreferences.getInstance(service).getString("music_app_activity", "")));
            intent.setPackage(packageName);
            service.sendOrderedBroadcast(intent, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaController != null) {
            // Each event gets a fresh uptime stamp; a down followed by an up makes one complete
            // press for the session.
            downTime = SystemClock.uptimeMillis();
            keyEvent = new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, code, 0);
            mediaController.dispatchMediaButtonEvent(keyEvent);
            downTime = SystemClock.uptimeMillis();
            keyEvent = new KeyEvent(downTime, downTime, KeyEvent.ACTION_UP, code, 0);
            mediaController.dispatchMediaButtonEvent(keyEvent);
        }
    }

    /**
     * Subscribes the given receiver to the play-state, metadata and playback-complete actions that
     * various players broadcast. startListening calls this only below Lollipop.
     */
    public void registerMediaReceivers(final BroadcastReceiver receiver) {
        final IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.android.music.metachanged");
        localIntentFilter.addAction("com.android.music.playstatechanged");
        localIntentFilter.addAction("com.android.music.playbackcomplete");
        localIntentFilter.addAction("com.android.music.queuechanged");
        localIntentFilter.addAction("com.htc.music.playstatechanged");
        localIntentFilter.addAction("com.htc.music.playbackcomplete");
        localIntentFilter.addAction("com.htc.music.metachanged");
        localIntentFilter.addAction("com.miui.player.playstatechanged");
        localIntentFilter.addAction("com.miui.player.playbackcomplete");
        localIntentFilter.addAction("com.miui.player.metachanged");
        localIntentFilter.addAction("com.rdio.android.metachanged");
        localIntentFilter.addAction("com.rdio.android.playstatechanged");
        localIntentFilter.addAction("com.rhapsody.playstatechanged");
        localIntentFilter.addAction("com.rhapsody.metachanged");
        localIntentFilter.addAction("com.tbig.playerpro.metachanged");
        localIntentFilter.addAction("com.tbig.playerpro.playstatechanged");
        localIntentFilter.addAction("com.tbig.playerprotrial.metachanged");
        localIntentFilter.addAction("com.tbig.playerprotrial.playstatechanged");
        localIntentFilter.addAction("com.samsung.sec.android.AppInfo.playstatechanged");
        localIntentFilter.addAction("com.samsung.sec.android.AppInfo.playbackcomplete");
        localIntentFilter.addAction("com.samsung.sec.android.AppInfo.metachanged");
        localIntentFilter.addAction("com.sec.android.app.music.playstatechanged");
        localIntentFilter.addAction("com.sec.android.app.music.playbackcomplete");
        localIntentFilter.addAction("com.sec.android.app.music.metachanged");
        localIntentFilter.addAction("com.samsung.music.metachanged");
        localIntentFilter.addAction("com.samsung.music.playbackcomplete");
        localIntentFilter.addAction("com.samsung.music.playstatechanged");
        localIntentFilter.addAction("com.samsung.sec.metachanged");
        localIntentFilter.addAction("com.samsung.sec.playbackcomplete");
        localIntentFilter.addAction("com.samsung.sec.playstatechanged");
        localIntentFilter.addAction("com.samsung.sec.android.metachanged");
        localIntentFilter.addAction("com.samsung.sec.android.playbackcomplete");
        localIntentFilter.addAction("com.samsung.sec.android.playstatechanged");
        localIntentFilter.addAction("com.samsung.AppInfo.metachanged");
        localIntentFilter.addAction("com.samsung.AppInfo.playstatechanged");
        localIntentFilter.addAction("com.samsung.AppInfo.playbackcomplete");
        localIntentFilter.addAction("com.jrtstudio.AnotherMusicPlayer.metachanged");
        localIntentFilter.addAction("com.jrtstudio.AnotherMusicPlayer.playstatechanged");
        localIntentFilter.addAction("com.jrtstudio.music.metachanged");
        localIntentFilter.addAction("com.jrtstudio.music.playstatechanged");
        localIntentFilter.addAction("com.doubleTwist.androidPlayer.metachanged");
        localIntentFilter.addAction("com.doubleTwist.androidPlayer.playstatechanged");
        localIntentFilter.addAction("com.pandora.android.metachanged");
        localIntentFilter.addAction("com.pandora.android.playstatechanged");
        localIntentFilter.addAction("com.nullsoft.winamp.playstatechanged");
        localIntentFilter.addAction("com.nullsoft.winamp.metachanged");
        localIntentFilter.addAction("com.e8tracks.playstatechanged");
        localIntentFilter.addAction("com.e8tracks.metachanged");
        localIntentFilter.addAction("com.jetappfactory.jetaudio.playstatechanged");
        localIntentFilter.addAction("com.jetappfactory.jetaudio.metachanged");
        localIntentFilter.addAction("com.jetappfactory.jetaudioplus.playstatechanged");
        localIntentFilter.addAction("com.jetappfactory.jetaudioplus.metachanged");
        localIntentFilter.addAction("com.soundcloud.android.playstatechanged");
        localIntentFilter.addAction("com.soundcloud.android.metachanged");
        localIntentFilter.addAction("com.apple.android.music.playstatechanged");
        localIntentFilter.addAction("com.apple.android.music.metachanged");
        localIntentFilter.addAction("com.spotify.music.playbackstatechanged");
        localIntentFilter.addAction("com.spotify.music.metachanged");
        localIntentFilter.addAction("fm.last.android.metachanged");
        localIntentFilter.addAction("com.amazon.mp3.metachanged");
        localIntentFilter.addAction("com.zing.mp3.metachanged");
        localIntentFilter.addAction("com.zing.mp3.playbackstatechanged");
        localIntentFilter.addAction("com.andrew.apollo.metachanged");
        localIntentFilter.addAction("com.real.IMP.playstatechanged");
        localIntentFilter.addAction("com.real.IMP.playbackcomplete");
        localIntentFilter.addAction("com.real.IMP.metachanged");
        localIntentFilter.addAction("com.sonyericsson.music.metachanged");
        localIntentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY");
        localIntentFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
        localIntentFilter.addAction("com.sonyericsson.music.playbackcomplete");
        localIntentFilter.addAction("com.sonyericsson.music.playstatechanged");
        localIntentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
        localIntentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
        localIntentFilter.addAction("com.amazon.mp3.playstatechanged");
        localIntentFilter.addAction("com.maxmpz.audioplayer.playstatechanged");
        localIntentFilter.addAction("fm.last.android.metachanged");
        localIntentFilter.addAction("fm.last.android.playbackpaused");
        localIntentFilter.addAction("fm.last.android.playbackcomplete");
        localIntentFilter.addAction("com.adam.aslfms.notify.playstatechanged");
        localIntentFilter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
        // Registered on the service, so the service is the context to pass to unregisterReceiver
        // later.
        service.registerReceiver(receiver, localIntentFilter);
    }

    public void unregisterReceiver(final Context context, final BroadcastReceiver broadcastReceiver) {
        // From Lollipop on the sessions listener takes the receiver's place and goes here too.
        if (sessionsListener != null) {
            // sessionManager is assigned in the same startListening branch as sessionsListener, so
            // it is non-null whenever the listener is.
            sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
        }
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Starts watching players once; repeated calls do nothing because of registered. From Lollipop
     * on, the given receiver is not registered; the session listener is added instead and the
     * sessions active now are applied at once.
     */
    public void startListening(BroadcastReceiver broadcastReceiver) {
        if (!registered) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                registerMediaReceivers(broadcastReceiver);
                registered = true;
            } else {
                // Reading sessions for the NotificationListener component needs the user to have
                // granted notification access; without it MediaSessionManager throws
                // SecurityException, which propagates to the caller.
                sessionManager = (MediaSessionManager) service.getSystemService(Context.MEDIA_SESSION_SERVICE);
                notificationComponent = new ComponentName(service, NotificationListener.class);
                sessionsListener = new MediaSessionsListener(this);
                sessionManager.addOnActiveSessionsChangedListener(sessionsListener, notificationComponent);
                // The listener reports only later changes, so the sessions active right now are
                // applied straight away.
                updateActiveSessions(sessionManager.getActiveSessions(notificationComponent));
            }
            registered = true;
        }
    }


    /**
     * Follows the first controller in the list. It drops the shared callback from the previously
     * followed controller, records the new package, copies the controller's metadata into the
     * model and registers the callback on it. An empty list changes nothing, so the previous
     * session stays followed. Any Throwable, including one from a null list, is caught and
     * discarded, leaving whichever steps already ran in effect.
     */
    public void updateActiveSessions(List<MediaController> controllers) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (sessionCallback == null) {
                    sessionCallback = new PlaybackCallback(this);
                }
                // Only the first active session is followed
                Iterator<MediaController> iterator = controllers.iterator();
                if (iterator.hasNext()) {
                    MediaController controller = iterator.next();
                    Log.d("TEST", "getActiveSessions " + controllers.size() + " " + controller.getPackageName());
                    // The player followed so far stops updating the model.
                    if (mediaController != null) {
                        mediaController.unregisterCallback(sessionCallback);
                    }
                    mediaController = controller;
                    // Only a playing state raises the flag; a paused or missing state leaves the
                    // model's playing value as it was.
                    if (mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                        service.getModel().setPlaying(true);
                    }
                    if (mediaController != null) {
                        // Unregistering first keeps the shared callback from being registered
                        // twice when the same controller is picked again.
                        mediaController.unregisterCallback(sessionCallback);
                        packageName = mediaController.getPackageName();
                        service.getModel().setPackageName(packageName);
                        // Current metadata is pushed now because the callback is registered only
                        // afterwards and reports later changes.
                        updateMetadata(mediaController.getMetadata());
                        mediaController.registerCallback(sessionCallback);
                    }
                }
            } catch (Throwable t) {
                t.getMessage();
            }
        }
    }

    /**
     * Copies title and artist into the model and, when the control center view exists and is
     * showing, reloads its media title asynchronously. Null metadata or a pre-Lollipop device
     * changes nothing, and any Throwable is caught and dropped.
     */
    public void updateMetadata(MediaMetadata metadata) {
        try {
            if (metadata != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                // With neither title nor artist the title reads "Unknown"; with an artist but no title
                // it reads "UNKNOWN". A missing artist shows empty.
                CharSequence shownTitle = title != null && title != "" ? title
                        : artist == null || artist == "" ? "Unknown" : "UNKNOWN";
                service.getModel().setTitle(shownTitle.toString());
                service.getModel().setArtist(artist == null ? "" : artist);
                if (service.getControlCenterView() != null) {
                    if (service.getControlCenterView().isShowing()) {
                        service.getControlCenterView().loadMediaTitleAsync();
                    }
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * Stores the play state in the model and reloads the play-state display only while the view
     * exists and is showing.
     */
    public void setPlaying(boolean isPlaying) {
        service.getModel().setPlaying(isPlaying);
        if (service.getControlCenterView() != null) {
            if (service.getControlCenterView().isShowing()) {
                service.getControlCenterView().loadPlayStateAsync();
            }
        }
    }
}
