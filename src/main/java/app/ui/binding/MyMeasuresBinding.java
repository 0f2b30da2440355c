/*
 * Binds fragment_my_measures, rooted at a SwipeRefreshLayout that holds an empty-state
 * LinearLayout and two RecyclerViews for categories and measures. The refreshLayout field and
 * getRoot return the same SwipeRefreshLayout. bind looks up the three children in order and throws
 * naming the first one missing; the only inflate overload inflates the layout, optionally adds it
 * to parent, and calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;

public final class MyMeasuresBinding implements ViewBinding {
    private final SwipeRefreshLayout root;

    public @NonNull final LinearLayout emptyLayout;

    public @NonNull final SwipeRefreshLayout refreshLayout;

    public @NonNull final RecyclerView categoriesList;

    public @NonNull final RecyclerView measuresList;

    private MyMeasuresBinding(@NonNull SwipeRefreshLayout root,
            @NonNull LinearLayout emptyLayout, @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull RecyclerView categoriesList, @NonNull RecyclerView measuresList) {
        this.root = root;
        this.emptyLayout = emptyLayout;
        this.refreshLayout = refreshLayout;
        this.categoriesList = categoriesList;
        this.measuresList = measuresList;
    }

    @Override
    public @NonNull SwipeRefreshLayout getRoot() {
        return root;
    }

    public static @NonNull MyMeasuresBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.layoutEmpty;
            LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            // refreshLayout comes from casting rootView rather than a lookup, because
            // findChildViewById searches only the root's children and would never match the root's
            // own ID. This step does not touch id, so it cannot change which ID a later failure
            // reports.
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

            id = R.id.recyclerCategories;
            RecyclerView categoriesList = ViewBindings.findChildViewById(rootView, id);
            if (categoriesList == null) {
                break missingId;
            }

            id = R.id.recyclerMeasures;
            RecyclerView measuresList = ViewBindings.findChildViewById(rootView, id);
            if (measuresList == null) {
                break missingId;
            }

            // refreshLayout and the first argument are the same object, cast from rootView twice.
            return new MyMeasuresBinding((SwipeRefreshLayout) rootView, emptyLayout, refreshLayout,
                    categoriesList, measuresList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull MyMeasuresBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; attachToParent true with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.fragment_my_measures, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
