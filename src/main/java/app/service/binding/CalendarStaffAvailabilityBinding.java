/*
 * Gives the staff-availability calendar screen typed access to its root LinearLayout and seven
 * child views. Both inflate overloads inflate the layout and pass its root to bind, which looks
 * the views up in a fixed order and constructs the binding only once every one exists. The first
 * absent view stops the search and raises a NullPointerException whose message carries its
 * resource name.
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

/** View binding of activity_calendar_staff_availability.xml, as the view-binding generator writes it. */
public final class CalendarStaffAvailabilityBinding implements ViewBinding {
    /**
     * Not public; callers reach it through getRoot, typed as LinearLayout because bind casts the
     * view it receives.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final SolnotorTextView dateTitle;

    @NonNull
    public final LorlaLiaLoadingView loadingView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ViewPager viewPager;

    /**
     * Private, so instances come only from bind, with every field non-null.
     */
    private CalendarStaffAvailabilityBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar, @NonNull LinearLayout content, @NonNull SolnotorTextView dateTitle, @NonNull LorlaLiaLoadingView loadingView, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.content = content;
        this.dateTitle = dateTitle;
        this.loadingView = loadingView;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarStaffAvailabilityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CalendarStaffAvailabilityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate never attaches the view itself; the addView below does, so attachToParent true
        // with a null parent throws.
        View root = inflater.inflate(R.layout.activity_calendar_staff_availability, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CalendarStaffAvailabilityBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so breaking out leaves id holding the missing view;
        // if date_title is absent, the message names it and the later lookups never run.
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.content;
            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.date_title;
            SolnotorTextView dateTitle = ViewBindings.findChildViewById(rootView, id);
            if (dateTitle == null) {
                break missingId;
            }

            id = R.id.loading_view;
            LorlaLiaLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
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

            // Reaching here means no lookup broke out; the cast assumes the layout's root is a
            // LinearLayout.
            return new CalendarStaffAvailabilityBinding((LinearLayout) rootView, appBar, content, dateTitle, loadingView, tabLayout, toolbar, viewPager);
        }
        // The message is "Missing required view with ID: " followed by the full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
