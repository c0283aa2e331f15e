package a.a.a.printing;

public interface ProgressListener {
    /**
     * Reports a progress value. Failures are reported through onFailure instead.
     */
    void onProgress(int value);

    void onFailure(int value);

    /**
     * The print sequence around a print job: onFailure before the data is written, onProgress
     * after it.
     */
    default void beginPrint(int timeout) {
        onFailure(timeout);
    }

    default void endPrint(int timeout) {
        onProgress(timeout);
    }
}
