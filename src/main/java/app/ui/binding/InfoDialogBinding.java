/*
 * Binds the dialog_info layout, either from a fresh inflation or from a view the caller already
 * has, to a binding whose only view is its root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

/**
 * The layout is a single LorlaLiaTextView, so root and text are the same object.
 */
public final class InfoDialogBinding implements ViewBinding {
    private final LorlaLiaTextView root;

    public @NonNull final LorlaLiaTextView text;

    private InfoDialogBinding(@NonNull LorlaLiaTextView root, @NonNull LorlaLiaTextView text) {
        this.root = root;
        this.text = text;
    }

    @Override
    public @NonNull LorlaLiaTextView getRoot() {
        return root;
    }

    public static @NonNull InfoDialogBinding bind(@NonNull View rootView) {
        // Checked explicitly because the cast below accepts null; a non-null view of any other
        // type throws ClassCastException at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        LorlaLiaTextView text = (LorlaLiaTextView) rootView;

        return new InfoDialogBinding((LorlaLiaTextView) rootView, text);
    }

    public static @NonNull InfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull InfoDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; when attachToParent is true the root is added by
        // addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
