/*
 * Binds the item_biometric_measure row layout to typed fields: a more icon, a content container
 * and custom text views for the date, time and value. Both inflate overloads inflate the layout
 * and pass the result to bind, which can also be called on a row the caller already has. bind
 * finds each child by ID under the RelativeLayout root and throws naming the first missing one, so
 * every field of a returned binding is non-null.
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

public final class BiometricMeasureItemBinding implements ViewBinding {
    private final RelativeLayout root;

    public @NonNull final ImageView moreIcon;

    public @NonNull final LinearLayout contentLayout;

    public @NonNull final LorlaLiaTextView dateText;

    public @NonNull final LorlaLiaTextView timeText;

    public @NonNull final LorlaLiaTextView valueText;

    private BiometricMeasureItemBinding(@NonNull RelativeLayout root,
            @NonNull ImageView moreIcon, @NonNull LinearLayout contentLayout,
            @NonNull LorlaLiaTextView dateText, @NonNull LorlaLiaTextView timeText,
            @NonNull LorlaLiaTextView valueText) {
        this.root = root;
        this.moreIcon = moreIcon;
        this.contentLayout = contentLayout;
        this.dateText = dateText;
        this.timeText = timeText;
        this.valueText = valueText;
    }

    @Override
    public @NonNull RelativeLayout getRoot() {
        return root;
    }

    public static @NonNull BiometricMeasureItemBinding bind(@NonNull View rootView) {
        // Lookups run in the order below and stop at the first missing view, so only that one ID
        // is reported even when several are absent.
        int id;
        missingId: {
            id = R.id.imageMore;
            ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
            if (moreIcon == null) {
                break missingId;
            }

            id = R.id.layoutContent;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.textDate;
            LorlaLiaTextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.textTime;
            LorlaLiaTextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.textValue;
            LorlaLiaTextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root of item_biometric_measure is not a
            // RelativeLayout, after all five children were already found.
            return new BiometricMeasureItemBinding((RelativeLayout) rootView, moreIcon,
                    contentLayout, dateText, timeText, valueText);
        }
        // getResourceName turns the numeric ID left in id into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull BiometricMeasureItemBinding inflate(
            @NonNull LayoutInflater inflater) {
        // The one-argument form inflates with no parent, so the layout_ attributes on the root of
        // item_biometric_measure have no parent to build layout params from, and the row is
        // returned unattached.
        return inflate(inflater, null, false);
    }

    public static @NonNull BiometricMeasureItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_biometric_measure, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
