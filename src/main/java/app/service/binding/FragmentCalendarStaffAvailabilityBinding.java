/*
 * Keeps typed references to five views of the fragment_calendar_staff_availability layout, whose
 * root must be a FrameLayout. inflate creates the view tree and hands it to bind, which resolves
 * the children in turn and returns an instance only when all five are found; otherwise it throws
 * with the name of the first missing id.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.suke.widget.SwitchButton;
import com.solnotor.lorlalia.fninefitnesstraining.services.R;
import com.solnotor.lorlalia.services.shared.CalendarAvailabilityGridView;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

public final class FragmentCalendarStaffAvailabilityBinding implements ViewBinding {
    /**
     * Returned by getRoot; comes from casting the view given to bind.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Looked up under R.id.content, not under an id matching this field's name.
     */
    @NonNull
    public final SwipeRefreshLayout contentView;

    @NonNull
    public final LorlaLiaLoadingView loadingView;

    @NonNull
    public final CalendarAvailabilityGridView staffAvailabilityGrid;

    @NonNull
    public final SwitchButton staffAvailabilityStreamingToggle;

    @NonNull
    public final SolnotorTextView staffTimeselectEmpty;

    /**
     * Private, so instances come only from bind, after every lookup has returned a view.
     */
    private FragmentCalendarStaffAvailabilityBinding(@NonNull FrameLayout rootView,
            @NonNull SwipeRefreshLayout contentView, @NonNull LorlaLiaLoadingView loadingView,
            @NonNull CalendarAvailabilityGridView staffAvailabilityGrid,
            @NonNull SwitchButton staffAvailabilityStreamingToggle,
            @NonNull SolnotorTextView staffTimeselectEmpty) {
        this.rootView = rootView;
        this.contentView = contentView;
        this.loadingView = loadingView;
        this.staffAvailabilityGrid = staffAvailabilityGrid;
        this.staffAvailabilityStreamingToggle = staffAvailabilityStreamingToggle;
        this.staffTimeselectEmpty = staffTimeselectEmpty;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The inflater never attaches the root itself; when attachToParent is true, addView does it
     * afterwards, so parent must be non-null in that case.
     */
    @NonNull
    public static FragmentCalendarStaffAvailabilityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_calendar_staff_availability, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCalendarStaffAvailabilityBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the constructor's argument order, and the first null one breaks out with
        // id still holding its value. A layout lacking both staff_availability_grid and
        // staff_timeselect_empty therefore reports only staff_availability_grid, and the two
        // lookups after the grid never run.
        missingId: {
            id = R.id.content;
            SwipeRefreshLayout contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            id = R.id.loading_view;
            LorlaLiaLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.staff_availability_grid;
            // findChildViewById is generic, so a view with this id but a different class fails
            // with ClassCastException at this assignment rather than yielding null.
            CalendarAvailabilityGridView staffAvailabilityGrid = ViewBindings.findChildViewById(rootView, id);
            if (staffAvailabilityGrid == null) {
                break missingId;
            }

            id = R.id.staff_availability_streaming_toggle;
            SwitchButton staffAvailabilityStreamingToggle = ViewBindings.findChildViewById(rootView, id);
            if (staffAvailabilityStreamingToggle == null) {
                break missingId;
            }

            id = R.id.staff_timeselect_empty;
            SolnotorTextView staffTimeselectEmpty = ViewBindings.findChildViewById(rootView, id);
            if (staffTimeselectEmpty == null) {
                break missingId;
            }

            // The cast to FrameLayout comes after all five lookups, so missing children are
            // reported before a wrong root type.
            return new FragmentCalendarStaffAvailabilityBinding((FrameLayout) rootView, contentView,
                    loadingView, staffAvailabilityGrid, staffAvailabilityStreamingToggle,
                    staffTimeselectEmpty);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The missing view is signalled as a NullPointerException carrying the full resource name,
        // so callers that catch by type must catch that class.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
