package app.tasks;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

/**
 * Provides a token, either directly or as a task.
 */
@KeepForSdk
public interface TokenProvider {
    /** Token listener interface.  See {@link TokenProvider#addListener(TokenListener)} */
    @KeepForSdk
    interface TokenListener {
    }

    /**
     * @return a token
     */
    @KeepForSdk
    String getToken();

    /**
     * @return a token task
     */
    @KeepForSdk
    Task<String> getTokenAsync();

    /**
     * Add the given listener
     *
     * @param listener Token listener instance
     */
    @KeepForSdk
    void addListener(TokenListener listener);
}
