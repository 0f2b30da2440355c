/*
 * Ties the calendar-services layout's views to typed fields. inflate inflates the layout and hands
 * its root to bind, which looks up each required child by id and builds the binding only once all
 * six are found. A missing view makes bind throw a NullPointerException naming the resource, so a
 * layout that drops or renames one of these ids fails at bind time.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solnotor.lorlalia.fninefitnesstraining.services.R;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

/** View binding of activity_calendar_services.xml, as the view-binding generator writes it. */
public final class CalendarServicesBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot; bind casts the given root to LinearLayout, so a
     * root of another type throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final LorlaLiaLoadingView loadingView;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final SolnotorTextView title;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ViewPager viewPager;

    /**
     * Only bind calls this constructor, after every view has been found.
     */
    private CalendarServicesBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content, @NonNull LorlaLiaLoadingView loadingView, @NonNull TabLayout tabs, @NonNull SolnotorTextView title, @NonNull Toolbar toolbar, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.content = content;
        this.loadingView = loadingView;
        this.tabs = tabs;
        this.title = title;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarServicesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CalendarServicesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent without attaching lets the parent supply layout params while the root
        // itself is returned; attachToParent true then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.activity_calendar_services, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CalendarServicesBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block works as an early exit: each lookup stores its id first, so after a
        // break, id names the first view that was not found.
        missingId: {
            id = R.id.content;
            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.loading_view;
            LorlaLiaLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.tabs;
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.title;
            SolnotorTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only when all six lookups succeed.
            return new CalendarServicesBinding((LinearLayout) rootView, content, loadingView, tabs, title, toolbar, viewPager);
        }
        // getResourceName turns the id into a "package:id/name" string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
