/*
 * Binds the item_header layout, whose root is itself the TextView, so the root and text fields
 * refer to the same object and no child lookup is made.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;

public final class HeaderItemBinding implements ViewBinding {
    private final TextView root;

    public @NonNull final TextView text;

    private HeaderItemBinding(@NonNull TextView root, @NonNull TextView text) {
        this.root = root;
        this.text = text;
    }

    @Override
    public @NonNull TextView getRoot() {
        return root;
    }

    public static @NonNull HeaderItemBinding bind(@NonNull View rootView) {
        // A cast of null succeeds in Java, so without this check a null rootView would yield a
        // binding whose fields are both null instead of failing here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any non-null view that is not a TextView throws ClassCastException at this cast.
        TextView text = (TextView) rootView;

        return new HeaderItemBinding((TextView) rootView, text);
    }

    public static @NonNull HeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull HeaderItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
