/*
 * The three recorder states: stopped, recording and paused.
 */
package recording;

/**
 * State of the screen recorder as the floating recorder menu shows it.
 */
public enum RecordingState {
    STOPPED,
    RECORDING,
    PAUSED
}
