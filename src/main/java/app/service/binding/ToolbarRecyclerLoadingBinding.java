/*
 * Binds the activity_toolbar_recycler_loading layout: a LinearLayout root holding a toolbar, a
 * list and a loading view. Either inflate overload builds the tree and hands it to bind, which
 * resolves the three children in turn and returns an instance only when all exist; otherwise it
 * throws naming the missing id.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.services.R;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;

public final class ToolbarRecyclerLoadingBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind obtains it by casting the passed view to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LorlaLiaLoadingView loadingView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Toolbar toolbar;

    private ToolbarRecyclerLoadingBinding(@NonNull LinearLayout rootView,
            @NonNull LorlaLiaLoadingView loadingView, @NonNull RecyclerView recyclerView,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Uses a null parent and no attaching, leaving the caller to place getRoot() itself.
     */
    @NonNull
    public static ToolbarRecyclerLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching is done by addView rather than by the inflater, so parent must be non-null
     * whenever attachToParent is true.
     */
    @NonNull
    public static ToolbarRecyclerLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_toolbar_recycler_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarRecyclerLoadingBinding bind(@NonNull View rootView) {
        int id;
        // id keeps the last id looked up. If loading_view and recycler_view are found but toolbar
        // is not, the break leaves id as R.id.toolbar, and the message names toolbar.
        missingId: {
            id = R.id.loading_view;
            LorlaLiaLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast comes after the three lookups, so a missing child is reported before a
            // non-LinearLayout root fails with ClassCastException.
            return new ToolbarRecyclerLoadingBinding((LinearLayout) rootView, loadingView,
                    recyclerView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Absence is signalled as a NullPointerException carrying the full resource name, not as a
        // null return.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
