/*
 * Binds the add-coupon dialog's layout to typed fields. inflate builds the view tree and passes it
 * to bind, which looks up the coupon edit text, its input layout and the submit button by id. When
 * any of these is missing, bind throws at once rather than returning a partly filled binding. The
 * returned object exposes the three views and the root LinearLayout.
 */
package com.solnotor.lorlalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solnotor.lorlalia.fninefitnesstraining.R;

/** View binding of fragment_add_coupon_dialog.xml, as the view-binding generator writes it. */
public final class FragmentAddCouponDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText couponEditText;

    @NonNull
    public final TextInputLayout couponInputLayout;

    @NonNull
    public final Button submitButton;

    private FragmentAddCouponDialogBinding(@NonNull LinearLayout rootView,
            @NonNull TextInputEditText couponEditText, @NonNull TextInputLayout couponInputLayout,
            @NonNull Button submitButton) {
        this.rootView = rootView;
        this.couponEditText = couponEditText;
        this.couponInputLayout = couponInputLayout;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAddCouponDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root is never attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAddCouponDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches to the parent itself; when attachToParent is true, parent must
        // be non-null, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.fragment_add_coupon_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAddCouponDialogBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before testing it, so when a view is missing, breaking out of the
        // block leaves id at that view, and the message names the first view not found.
        missingId: {
            id = R.id.coupon_edit_text;
            TextInputEditText couponEditText = ViewBindings.findChildViewById(rootView, id);
            if (couponEditText == null) {
                break missingId;
            }

            id = R.id.coupon_input_layout;
            TextInputLayout couponInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (couponInputLayout == null) {
                break missingId;
            }

            id = R.id.submit_button;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other root view fails this cast with a
            // ClassCastException.
            return new FragmentAddCouponDialogBinding((LinearLayout) rootView, couponEditText,
                    couponInputLayout, submitButton);
        }
        // Turns the numeric id into its resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
