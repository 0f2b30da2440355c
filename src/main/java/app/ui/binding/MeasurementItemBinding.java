/*
 * Binds the item_measurement row, a LinearLayout holding a biometric icon and a custom text view
 * for the name. bind finds both by ID, returns a binding with both set, or throws naming the first
 * ID not found. The inflate overloads inflate the layout and pass the root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

public final class MeasurementItemBinding implements ViewBinding {
    private final LinearLayout root;

    public @NonNull final ImageView biometricIcon;

    public @NonNull final LorlaLiaTextView nameText;

    private MeasurementItemBinding(@NonNull LinearLayout root, @NonNull ImageView biometricIcon,
            @NonNull LorlaLiaTextView nameText) {
        this.root = root;
        this.biometricIcon = biometricIcon;
        this.nameText = nameText;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return root;
    }

    public static @NonNull MeasurementItemBinding bind(@NonNull View rootView) {
        int id;
        // The icon is looked up first, so when both views are missing the message names
        // imageBiometricIcon.
        missingId: {
            id = R.id.imageBiometricIcon;
            ImageView biometricIcon = ViewBindings.findChildViewById(rootView, id);
            if (biometricIcon == null) {
                break missingId;
            }

            id = R.id.textName;
            // The category row uses the same textName ID as a plain TextView. Here the assignment
            // requires a LorlaLiaTextView, so any other type throws ClassCastException.
            LorlaLiaTextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if item_measurement is not rooted at a
            // LinearLayout.
            return new MeasurementItemBinding((LinearLayout) rootView, biometricIcon, nameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * With no parent, the root's layout_ attributes have nothing to build layout params from, and
     * the row is returned unattached.
     */
    public static @NonNull MeasurementItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull MeasurementItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent, since the row is added by addView after
        // inflation.
        View root = inflater.inflate(R.layout.item_measurement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
