/*
 * Binds the view_ideal_range_legend merge layout: three range rows (in, no, out), each with a
 * bullet view, a RelativeLayout and a custom text view, plus an info icon. Since a merge layout
 * has no root of its own, inflate adds its children straight to a caller-given parent and then
 * calls bind on that parent, so the binding's root is the parent. bind checks ten child IDs in
 * order and throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

public final class IdealRangeLegendBinding implements ViewBinding {
    /**
     * Typed as a plain View because the root is whatever parent was passed to inflate, not a view
     * defined by this layout.
     */
    private final View root;

    /**
     * The three bullets are held as plain View, so only View methods are available on them without
     * a cast.
     */
    public @NonNull final View rangeInBullet;

    public @NonNull final View rangeNoBullet;

    public @NonNull final View rangeOutBullet;

    public @NonNull final ImageView infoIcon;

    public @NonNull final RelativeLayout rangeInLayout;

    public @NonNull final RelativeLayout rangeNoLayout;

    public @NonNull final RelativeLayout rangeOutLayout;

    public @NonNull final LorlaLiaTextView rangeInText;

    public @NonNull final LorlaLiaTextView rangeNoText;

    public @NonNull final LorlaLiaTextView rangeOutText;

    private IdealRangeLegendBinding(@NonNull View root, @NonNull View rangeInBullet,
            @NonNull View rangeNoBullet, @NonNull View rangeOutBullet,
            @NonNull ImageView infoIcon, @NonNull RelativeLayout rangeInLayout,
            @NonNull RelativeLayout rangeNoLayout, @NonNull RelativeLayout rangeOutLayout,
            @NonNull LorlaLiaTextView rangeInText, @NonNull LorlaLiaTextView rangeNoText,
            @NonNull LorlaLiaTextView rangeOutText) {
        this.root = root;
        this.rangeInBullet = rangeInBullet;
        this.rangeNoBullet = rangeNoBullet;
        this.rangeOutBullet = rangeOutBullet;
        this.infoIcon = infoIcon;
        this.rangeInLayout = rangeInLayout;
        this.rangeNoLayout = rangeNoLayout;
        this.rangeOutLayout = rangeOutLayout;
        this.rangeInText = rangeInText;
        this.rangeNoText = rangeNoText;
        this.rangeOutText = rangeOutText;
    }

    @Override
    public @NonNull View getRoot() {
        return root;
    }

    public static @NonNull IdealRangeLegendBinding bind(@NonNull View rootView) {
        // The lookups run over all of the parent's children, so a view the parent already held
        // with one of these IDs is returned instead of the newly inflated one if it comes earlier
        // in child order.
        int id;
        missingId: {
            id = R.id.bulletRangeIn;
            View rangeInBullet = ViewBindings.findChildViewById(rootView, id);
            if (rangeInBullet == null) {
                break missingId;
            }

            id = R.id.bulletRangeNo;
            View rangeNoBullet = ViewBindings.findChildViewById(rootView, id);
            if (rangeNoBullet == null) {
                break missingId;
            }

            id = R.id.bulletRangeOut;
            View rangeOutBullet = ViewBindings.findChildViewById(rootView, id);
            if (rangeOutBullet == null) {
                break missingId;
            }

            id = R.id.imageInfo;
            ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
            if (infoIcon == null) {
                break missingId;
            }

            id = R.id.layoutRangeIn;
            RelativeLayout rangeInLayout = ViewBindings.findChildViewById(rootView, id);
            if (rangeInLayout == null) {
                break missingId;
            }

            id = R.id.layoutRangeNo;
            RelativeLayout rangeNoLayout = ViewBindings.findChildViewById(rootView, id);
            if (rangeNoLayout == null) {
                break missingId;
            }

            id = R.id.layoutRangeOut;
            RelativeLayout rangeOutLayout = ViewBindings.findChildViewById(rootView, id);
            if (rangeOutLayout == null) {
                break missingId;
            }

            id = R.id.textRangeIn;
            LorlaLiaTextView rangeInText = ViewBindings.findChildViewById(rootView, id);
            if (rangeInText == null) {
                break missingId;
            }

            id = R.id.textRangeNo;
            LorlaLiaTextView rangeNoText = ViewBindings.findChildViewById(rootView, id);
            if (rangeNoText == null) {
                break missingId;
            }

            id = R.id.textRangeOut;
            LorlaLiaTextView rangeOutText = ViewBindings.findChildViewById(rootView, id);
            if (rangeOutText == null) {
                break missingId;
            }

            // rootView is passed uncast, since the parent can be any view type.
            return new IdealRangeLegendBinding(rootView, rangeInBullet, rangeNoBullet,
                    rangeOutBullet, infoIcon, rangeInLayout, rangeNoLayout, rangeOutLayout,
                    rangeInText, rangeNoText, rangeOutText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Merge layout: inflates straight into the parent and binds the parent itself.
    public static @NonNull IdealRangeLegendBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The parameter is annotated non-null but still checked, so a null parent throws with the
        // message parent before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent, which a merge layout requires; its children
        // become direct children of parent, and the returned view is not needed because bind works
        // on parent.
        inflater.inflate(R.layout.view_ideal_range_legend, parent);
        return bind(parent);
    }
}
