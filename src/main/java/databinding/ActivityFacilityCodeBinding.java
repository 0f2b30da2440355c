/*
 * Binds a layout whose root is itself a FragmentContainerView, so the binding has no child fields.
 * The inflate overloads create the view and then go through bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solnotor.lorlalia.fninefitnesstraining.R;
import androidx.fragment.app.FragmentContainerView;

/** View binding of layout/activity_facility_code.xml, as the view-binding compiler generates it. */
public final class ActivityFacilityCodeBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  private ActivityFacilityCodeBinding(@NonNull FragmentContainerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFacilityCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFacilityCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachToRoot is false, so the root gets the parent's layout params
    // without being attached. It is added by hand only on request, and that requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_facility_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFacilityCodeBinding bind(@NonNull View rootView) {
    // Throws NullPointerException naming rootView for a null argument. The cast below throws
    // ClassCastException if the root is any other view type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityFacilityCodeBinding((FragmentContainerView) rootView);
  }
}
