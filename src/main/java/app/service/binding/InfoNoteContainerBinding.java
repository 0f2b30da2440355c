/*
 * Wraps a LinearLayout with no bound children; it offers bind but no inflate, so it can only
 * attach to a view that already exists, such as one nested in a larger layout.
 */
package app.service.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class InfoNoteContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private InfoNoteContainerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InfoNoteContainerBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other view type fails here with ClassCastException.
        return new InfoNoteContainerBinding((LinearLayout) rootView);
    }
}
