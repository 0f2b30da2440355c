/*
 * Binds the dialog_edit_save layout, a LinearLayout holding three custom text views for the
 * cancel, delete and edit actions. bind looks each one up by ID and either returns a binding with
 * all three set or throws naming the first ID not found. The inflate overloads inflate the layout,
 * optionally add it to a parent, and then hand the root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

public final class EditSaveDialogBinding implements ViewBinding {
    private final LinearLayout root;

    public @NonNull final LorlaLiaTextView cancelText;

    public @NonNull final LorlaLiaTextView deleteText;

    public @NonNull final LorlaLiaTextView editText;

    private EditSaveDialogBinding(@NonNull LinearLayout root,
            @NonNull LorlaLiaTextView cancelText, @NonNull LorlaLiaTextView deleteText,
            @NonNull LorlaLiaTextView editText) {
        this.root = root;
        this.cancelText = cancelText;
        this.deleteText = deleteText;
        this.editText = editText;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return root;
    }

    public static @NonNull EditSaveDialogBinding bind(@NonNull View rootView) {
        // The lookup order is cancel, delete, edit, so if both textDelete and textEdit are
        // missing, only textDelete appears in the message.
        int id;
        missingId: {
            id = R.id.textCancel;
            LorlaLiaTextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.textDelete;
            LorlaLiaTextView deleteText = ViewBindings.findChildViewById(rootView, id);
            if (deleteText == null) {
                break missingId;
            }

            id = R.id.textEdit;
            LorlaLiaTextView editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if dialog_edit_save is not rooted at a
            // LinearLayout.
            return new EditSaveDialogBinding((LinearLayout) rootView, cancelText, deleteText,
                    editText);
        }
        // The message is the fixed text followed by the full resource name of the ID left in id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull EditSaveDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull EditSaveDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; the root is added by addView when
        // attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_edit_save, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
