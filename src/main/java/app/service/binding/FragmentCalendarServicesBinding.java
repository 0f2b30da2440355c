/*
 * Holds the three child views of the fragment_calendar_services layout under its FrameLayout root.
 * inflate builds the view tree and passes the root to bind, which looks up each child by id and
 * either returns an instance with every field set or throws, so a caller never gets a partly
 * filled binding.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.services.R;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;

public final class FragmentCalendarServicesBinding implements ViewBinding {
    /**
     * The layout's top view, returned by getRoot; bind obtains it only by casting the passed view
     * to FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LorlaLiaLoadingView loadingView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    private FragmentCalendarServicesBinding(@NonNull FrameLayout rootView,
            @NonNull LorlaLiaLoadingView loadingView, @NonNull RecyclerView recyclerView,
            @NonNull SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The inflater is always told not to attach, so parent only supplies layout parameters;
     * attaching happens through addView, which needs a non-null parent whenever attachToParent is
     * true.
     */
    @NonNull
    public static FragmentCalendarServicesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_calendar_services, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCalendarServicesBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of this block past the constructor. id keeps the last id
        // tried, so the error names the first missing view in this order: with loading_view
        // present but recycler_view absent, the message names recycler_view.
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

            id = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // The cast runs only after all lookups succeed, so a missing child is reported before
            // a root of the wrong type fails with ClassCastException.
            return new FragmentCalendarServicesBinding((FrameLayout) rootView, loadingView,
                    recyclerView, swipeRefresh);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
