/*
 * Binds the item_category layout, a FrameLayout holding one TextView with the textName ID, and
 * throws naming that ID when the TextView is not found. The inflate overloads inflate the layout
 * and delegate to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;

public final class CategoryItemBinding implements ViewBinding {
    private final FrameLayout root;

    public @NonNull final TextView nameText;

    private CategoryItemBinding(@NonNull FrameLayout root, @NonNull TextView nameText) {
        this.root = root;
        this.nameText = nameText;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return root;
    }

    public static @NonNull CategoryItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.textName;
            // Although textName is the only view looked up, findChildViewById still skips the
            // FrameLayout root itself, so the TextView must be a descendant rather than the root.
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            return new CategoryItemBinding((FrameLayout) rootView, nameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull CategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull CategoryItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets it supply layout params without adding the row; attachToParent true
        // with a null parent throws at addView.
        View root = inflater.inflate(R.layout.item_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
