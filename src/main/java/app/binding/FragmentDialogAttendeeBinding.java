/*
 * Typed access to the fragment_dialog_attendee layout: a RecyclerView with ID attendeeList and a
 * relative layout with ID closeArea, under a linear layout root. inflate creates the views and
 * delegates to bind. bind requires both children and throws a NullPointerException naming the
 * first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solnotor.lorlalia.fninefitnesstraining.meet.R;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;
import com.solnotor.sdk.theme.widget.SolnotorRelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDialogAttendeeBinding implements ViewBinding {
    public final RecyclerView attendeeList;
    public final SolnotorRelativeLayout closeArea;
    private final SolnotorLinearLayout rootView;

    private FragmentDialogAttendeeBinding(SolnotorLinearLayout solnotorLinearLayout, RecyclerView recyclerView, SolnotorRelativeLayout solnotorRelativeLayout) {
        this.rootView = solnotorLinearLayout;
        this.attendeeList = recyclerView;
        this.closeArea = solnotorRelativeLayout;
    }

    public SolnotorLinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without attaching, then adds to viewGroup only when z is true, so the returned
     * binding always wraps the layout root. viewGroup must be non-null when z is true.
     */
    public static FragmentDialogAttendeeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_dialog_attendee, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * attendeeList is checked before closeArea, so if both are missing the message names
     * attendeeList. The root is cast to the linear layout type and fails with ClassCastException
     * for any other root class.
     */
    public static FragmentDialogAttendeeBinding bind(View view) {
        int i = R.id.attendeeList;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.attendeeList);
        if (recyclerView != null) {
            i = R.id.closeArea;
            SolnotorRelativeLayout solnotorRelativeLayout = (SolnotorRelativeLayout) ViewBindings.findChildViewById(view, R.id.closeArea);
            if (solnotorRelativeLayout != null) {
                return new FragmentDialogAttendeeBinding((SolnotorLinearLayout) view, recyclerView, solnotorRelativeLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
