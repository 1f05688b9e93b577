/*
 * Calls from ScreenRecorder, made on the main thread as the service reports.
 */
package unnamed;

/**
 * Receives the screen recorder's reports.
 */
public interface ScreenRecorderListener {

    void onRecordStarted();

    void onRecordCompleted();

    void onRecordError(int errorCode, String reason);
}
