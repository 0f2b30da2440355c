/*
 * Wraps the service-details layout, whose root is a RelativeLayout, and exposes its views as typed
 * fields. One of these fields is itself a binding for an info-note section. inflate builds the
 * layout and passes the root to bind, which looks up each ID in order. It throws naming the first
 * missing ID, and otherwise calls the private constructor. For the info-note section, bind finds
 * the section's view by ID and hands it to InfoNoteContainerBinding.bind, storing that binding
 * instead of the view, so callers reach the section through it.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solnotor.lorlalia.fninefitnesstraining.services.R;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ServiceDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SolnotorButton serviceCheckAvailability;

  @NonNull
  public final SolnotorTextView serviceDescription;

  /**
   * Holds the nested section's binding rather than a view. The section view found in bind is not
   * kept in a field of its own.
   */
  @NonNull
  public final InfoNoteContainerBinding serviceDetailInfoNoteContainerView;

  @NonNull
  public final SolnotorTextView serviceDuration;

  @NonNull
  public final ImageView serviceImage;

  @NonNull
  public final SolnotorTextView serviceName;

  @NonNull
  public final RecyclerView serviceStaff;

  @NonNull
  public final SolnotorTextView serviceStaffTitle;

  @NonNull
  public final SolnotorTextView serviceStaffTitleSeeAll;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so an instance exists only after bind has found every view and built the nested
   * binding.
   */
  private ServiceDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull SolnotorButton serviceCheckAvailability,
      @NonNull SolnotorTextView serviceDescription,
      @NonNull InfoNoteContainerBinding serviceDetailInfoNoteContainerView,
      @NonNull SolnotorTextView serviceDuration, @NonNull ImageView serviceImage,
      @NonNull SolnotorTextView serviceName, @NonNull RecyclerView serviceStaff,
      @NonNull SolnotorTextView serviceStaffTitle,
      @NonNull SolnotorTextView serviceStaffTitleSeeAll, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.serviceCheckAvailability = serviceCheckAvailability;
    this.serviceDescription = serviceDescription;
    this.serviceDetailInfoNoteContainerView = serviceDetailInfoNoteContainerView;
    this.serviceDuration = serviceDuration;
    this.serviceImage = serviceImage;
    this.serviceName = serviceName;
    this.serviceStaff = serviceStaff;
    this.serviceStaffTitle = serviceStaffTitle;
    this.serviceStaffTitleSeeAll = serviceStaffTitleSeeAll;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. The parent only shapes the root's layout parameters, and the
    // optional attach below keeps the inflated root as what bind receives.
    View root = inflater.inflate(R.layout.activity_service_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out with id holding the ID just tried. For example, if service_staff
    // is absent, the first six lookups and the nested bind complete, id is left at
    // R.id.service_staff, and the message after the block names it.
    missingId: {
      id = R.id.service_check_availability;
      SolnotorButton serviceCheckAvailability = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (serviceCheckAvailability == null) {
        break missingId;
      }

      id = R.id.service_description;
      SolnotorTextView serviceDescription = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceDescription == null) {
        break missingId;
      }

      id = R.id.serviceDetailInfoNoteContainerView;
      // Fetched as a plain View without a cast; it is used only as the argument to the nested bind
      // below.
      View serviceDetailInfoNoteContainerView = ViewBindings.findChildViewById(rootView, id);
      if (serviceDetailInfoNoteContainerView == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups. Any exception it raises therefore
      // surfaces from this bind before service_duration and later IDs are checked. It is called
      // only once the section view is known to be non-null.
      InfoNoteContainerBinding binding_serviceDetailInfoNoteContainerView = InfoNoteContainerBinding.bind(serviceDetailInfoNoteContainerView);

      id = R.id.service_duration;
      SolnotorTextView serviceDuration = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceDuration == null) {
        break missingId;
      }

      id = R.id.service_image;
      ImageView serviceImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (serviceImage == null) {
        break missingId;
      }

      id = R.id.service_name;
      SolnotorTextView serviceName = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceName == null) {
        break missingId;
      }

      id = R.id.service_staff;
      RecyclerView serviceStaff = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (serviceStaff == null) {
        break missingId;
      }

      id = R.id.service_staff_title;
      SolnotorTextView serviceStaffTitle = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceStaffTitle == null) {
        break missingId;
      }

      id = R.id.service_staff_title_see_all;
      SolnotorTextView serviceStaffTitleSeeAll = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceStaffTitleSeeAll == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after every child was found. A root of
      // another type throws ClassCastException at this point.
      return new ServiceDetailsBinding((RelativeLayout) rootView, serviceCheckAvailability,
          serviceDescription, binding_serviceDetailInfoNoteContainerView, serviceDuration,
          serviceImage, serviceName, serviceStaff, serviceStaffTitle, serviceStaffTitleSeeAll,
          toolbar);
    }
    // Reached only through a break. The numeric ID left in id is converted to its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
