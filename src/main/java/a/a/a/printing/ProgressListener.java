package a.a.a.printing;

public interface ProgressListener {
    /**
     * Reports a progress value. Failures are reported through onFailure instead.
     */
    void onProgress(int value);

    void onFailure(int value);
}
