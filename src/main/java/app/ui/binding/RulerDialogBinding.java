/*
 * Binds the dialog_ruler layout: an editable value field, a ruler frame, a picker-controls view, a
 * RulerView with an indicator view, and a unit label, all under a FrameLayout root. rulerContainer
 * is the root itself, so getRoot and rulerContainer return the same FrameLayout, which is separate
 * from rulerFrame found by ID. bind checks the child IDs in order and throws naming the first one
 * missing; both inflate overloads end in bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.myprogress.features.measures.widget.RulerView;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaEditText;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

public final class RulerDialogBinding implements ViewBinding {
    private final FrameLayout root;

    public @NonNull final LorlaLiaEditText rulerValueEdit;

    public @NonNull final FrameLayout rulerFrame;

    /**
     * Held as a plain View, so its concrete type is not checked beyond being a View.
     */
    public @NonNull final View pickerControls;

    public @NonNull final FrameLayout rulerContainer;

    public @NonNull final RulerView ruler;

    public @NonNull final View rulerIndicator;

    public @NonNull final LorlaLiaTextView unitText;

    private RulerDialogBinding(@NonNull FrameLayout root,
            @NonNull LorlaLiaEditText rulerValueEdit, @NonNull FrameLayout rulerFrame,
            @NonNull View pickerControls, @NonNull FrameLayout rulerContainer,
            @NonNull RulerView ruler, @NonNull View rulerIndicator,
            @NonNull LorlaLiaTextView unitText) {
        this.root = root;
        this.rulerValueEdit = rulerValueEdit;
        this.rulerFrame = rulerFrame;
        this.pickerControls = pickerControls;
        this.rulerContainer = rulerContainer;
        this.ruler = ruler;
        this.rulerIndicator = rulerIndicator;
        this.unitText = unitText;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return root;
    }

    public static @NonNull RulerDialogBinding bind(@NonNull View rootView) {
        // Six IDs are looked up here; the order determines which one is named when several are
        // missing, with editRulerValue checked first.
        int id;
        missingId: {
            id = R.id.editRulerValue;
            LorlaLiaEditText rulerValueEdit = ViewBindings.findChildViewById(rootView, id);
            if (rulerValueEdit == null) {
                break missingId;
            }

            id = R.id.frameLayoutRuler;
            FrameLayout rulerFrame = ViewBindings.findChildViewById(rootView, id);
            if (rulerFrame == null) {
                break missingId;
            }

            id = R.id.layoutPickerControls;
            View pickerControls = ViewBindings.findChildViewById(rootView, id);
            if (pickerControls == null) {
                break missingId;
            }

            // Taken from the root by a cast rather than a lookup, since findChildViewById never
            // matches the root itself; id still holds layoutPickerControls here but is reassigned
            // before the next lookup, so this step never affects the error message.
            FrameLayout rulerContainer = (FrameLayout) rootView;

            id = R.id.ruler;
            // The assignment to RulerView casts whatever view carries the ruler ID, so a view of
            // another type there throws ClassCastException rather than the missing-view error.
            RulerView ruler = ViewBindings.findChildViewById(rootView, id);
            if (ruler == null) {
                break missingId;
            }

            id = R.id.rulerIndicator;
            View rulerIndicator = ViewBindings.findChildViewById(rootView, id);
            if (rulerIndicator == null) {
                break missingId;
            }

            id = R.id.textRulerUnit;
            LorlaLiaTextView unitText = ViewBindings.findChildViewById(rootView, id);
            if (unitText == null) {
                break missingId;
            }

            return new RulerDialogBinding((FrameLayout) rootView, rulerValueEdit, rulerFrame,
                    pickerControls, rulerContainer, ruler, rulerIndicator, unitText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull RulerDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the dialog root gets no layout params from its layout_ attributes and is
        // returned unattached.
        return inflate(inflater, null, false);
    }

    public static @NonNull RulerDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent, because addView is called on it after
        // inflation.
        View root = inflater.inflate(R.layout.dialog_ruler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
