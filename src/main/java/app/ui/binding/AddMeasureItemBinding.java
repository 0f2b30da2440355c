/*
 * Binds the views of the item_add_measure row layout to typed fields: an icon, a value container
 * and three custom text views for the label, unit and value. Callers either go through an inflate
 * overload, which always ends in bind, or hand an already inflated row to bind directly. bind
 * looks up each child by ID and throws if any is absent, so a returned binding holds five non-null
 * children under a RelativeLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

public final class AddMeasureItemBinding implements ViewBinding {
    private final RelativeLayout root;

    public @NonNull final ImageView icon;

    public @NonNull final LinearLayout valueLayout;

    public @NonNull final LorlaLiaTextView labelText;

    public @NonNull final LorlaLiaTextView unitText;

    public @NonNull final LorlaLiaTextView valueText;

    private AddMeasureItemBinding(@NonNull RelativeLayout root, @NonNull ImageView icon,
            @NonNull LinearLayout valueLayout, @NonNull LorlaLiaTextView labelText,
            @NonNull LorlaLiaTextView unitText, @NonNull LorlaLiaTextView valueText) {
        this.root = root;
        this.icon = icon;
        this.valueLayout = valueLayout;
        this.labelText = labelText;
        this.unitText = unitText;
        this.valueText = valueText;
    }

    @Override
    public @NonNull RelativeLayout getRoot() {
        return root;
    }

    public static @NonNull AddMeasureItemBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block and set before each lookup, so when a lookup
        // fails and breaks out it still holds the ID that was not found; for example, if imageIcon
        // is found but layoutValue is not, the message names layoutValue.
        int id;
        missingId: {
            id = R.id.imageIcon;
            // findChildViewById searches only the children of rootView, not rootView itself, and
            // returns the first match in child order, or null when rootView is not a ViewGroup.
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.layoutValue;
            LinearLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
            if (valueLayout == null) {
                break missingId;
            }

            id = R.id.textLabel;
            LorlaLiaTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.textUnit;
            LorlaLiaTextView unitText = ViewBindings.findChildViewById(rootView, id);
            if (unitText == null) {
                break missingId;
            }

            id = R.id.textValue;
            LorlaLiaTextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root of item_add_measure is not a
            // RelativeLayout, even after all five children were found.
            return new AddMeasureItemBinding((RelativeLayout) rootView, icon, valueLayout,
                    labelText, unitText, valueText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull AddMeasureItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull AddMeasureItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the row, and the
        // row is added separately; when attachToParent is true, parent must not be null, because
        // addView is called on it.
        View root = inflater.inflate(R.layout.item_add_measure, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
