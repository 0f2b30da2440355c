/*
 * Wraps the inflated booked-service layout and exposes each required view as a typed field, so
 * callers can read views without repeated lookups. Either inflate method inflates the layout and
 * hands its root to bind. bind finds every child view by ID and casts it, then either builds the
 * binding or throws an exception naming the first missing ID. The private constructor is reached
 * only from bind after every lookup has succeeded, so each field stays non-null for the binding's
 * lifetime. The root is stored twice: once as the private root and once as the public
 * coordinatorLayout field.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solnotor.lorlalia.fninefitnesstraining.services.R;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;
import com.solnotor.lorlalia.support.view.CircleImageView;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implementing ViewBinding lets generic code obtain the root through getRoot without knowing this
 * concrete type.
 */
public final class ServiceBookedBinding implements ViewBinding {
  /**
   * The view returned by getRoot. It is the same object as coordinatorLayout, because bind passes
   * the cast root for both constructor arguments.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final LinearLayout container;

  /**
   * Not looked up by ID: bind fills it with the root view itself, cast to CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SolnotorButton serviceBook;

  @NonNull
  public final LinearLayout serviceBookingFooter;

  @NonNull
  public final LorlaLiaTextView serviceDate;

  @NonNull
  public final LorlaLiaTextView serviceDescription;

  @NonNull
  public final LorlaLiaTextView serviceDescriptionTitle;

  @NonNull
  public final LorlaLiaTextView serviceFacilityRoom;

  @NonNull
  public final SolnotorTextView serviceFooterInfo;

  @NonNull
  public final ImageView serviceImage;

  @NonNull
  public final LorlaLiaTextView serviceName;

  @NonNull
  public final SolnotorButton serviceReschedule;

  @NonNull
  public final CircleImageView serviceStaffImage;

  @NonNull
  public final LorlaLiaTextView serviceStaffName;

  @NonNull
  public final LorlaLiaTextView serviceStartEndHour;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only stores references and checks nothing. bind must therefore validate every view before
   * calling it, and keeping it private ensures no other caller can skip that.
   */
  private ServiceBookedBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull LinearLayout container,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView scrollView,
      @NonNull SolnotorButton serviceBook, @NonNull LinearLayout serviceBookingFooter,
      @NonNull LorlaLiaTextView serviceDate, @NonNull LorlaLiaTextView serviceDescription,
      @NonNull LorlaLiaTextView serviceDescriptionTitle,
      @NonNull LorlaLiaTextView serviceFacilityRoom, @NonNull SolnotorTextView serviceFooterInfo,
      @NonNull ImageView serviceImage, @NonNull LorlaLiaTextView serviceName,
      @NonNull SolnotorButton serviceReschedule, @NonNull CircleImageView serviceStaffImage,
      @NonNull LorlaLiaTextView serviceStaffName,
      @NonNull LorlaLiaTextView serviceStartEndHour, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.coordinatorLayout = coordinatorLayout;
    this.scrollView = scrollView;
    this.serviceBook = serviceBook;
    this.serviceBookingFooter = serviceBookingFooter;
    this.serviceDate = serviceDate;
    this.serviceDescription = serviceDescription;
    this.serviceDescriptionTitle = serviceDescriptionTitle;
    this.serviceFacilityRoom = serviceFacilityRoom;
    this.serviceFooterInfo = serviceFooterInfo;
    this.serviceImage = serviceImage;
    this.serviceName = serviceName;
    this.serviceReschedule = serviceReschedule;
    this.serviceStaffImage = serviceStaffImage;
    this.serviceStaffName = serviceStaffName;
    this.serviceStartEndHour = serviceStartEndHour;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  /**
   * Returns the outermost view of the inflated tree, the one a caller passes to setContentView or
   * adds to a parent.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from the layout file have nothing to
   * be resolved against, and the result is left unattached.
   */
  @NonNull
  public static ServiceBookedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is then called on it; it
   * may be null otherwise.
   */
  @NonNull
  public static ServiceBookedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot forced to false lets the inflater build layout parameters
    // for the parent's type without attaching. Attaching is done by hand below, so bind receives
    // the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_service_booked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout. The root must be a CoordinatorLayout and
   * must contain every required ID, or an exception is thrown.
   */
  @NonNull
  public static ServiceBookedBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block, skipping the constructor call and falling
    // through to the error path with id still holding the ID that failed. For example, if
    // scroll_view is absent, the three earlier lookups succeed, id is left at R.id.scroll_view,
    // and the message names that resource.
    missingId: {
      id = R.id.appbar;
      // The cast runs before the null check. A null result casts harmlessly, but a view of a
      // different type under this ID throws ClassCastException instead of the missing-view error.
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root is cast rather than searched for. A root of another type throws
      // ClassCastException here, but only after the three lookups above have passed.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.service_book;
      SolnotorButton serviceBook = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (serviceBook == null) {
        break missingId;
      }

      id = R.id.service_booking_footer;
      LinearLayout serviceBookingFooter = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (serviceBookingFooter == null) {
        break missingId;
      }

      id = R.id.service_date;
      LorlaLiaTextView serviceDate = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceDate == null) {
        break missingId;
      }

      id = R.id.service_description;
      LorlaLiaTextView serviceDescription = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceDescription == null) {
        break missingId;
      }

      id = R.id.service_description_title;
      LorlaLiaTextView serviceDescriptionTitle = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceDescriptionTitle == null) {
        break missingId;
      }

      id = R.id.service_facility_room;
      LorlaLiaTextView serviceFacilityRoom = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceFacilityRoom == null) {
        break missingId;
      }

      id = R.id.serviceFooterInfo;
      SolnotorTextView serviceFooterInfo = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceFooterInfo == null) {
        break missingId;
      }

      id = R.id.service_image;
      ImageView serviceImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (serviceImage == null) {
        break missingId;
      }

      id = R.id.service_name;
      LorlaLiaTextView serviceName = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceName == null) {
        break missingId;
      }

      id = R.id.service_reschedule;
      SolnotorButton serviceReschedule = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (serviceReschedule == null) {
        break missingId;
      }

      id = R.id.service_staff_image;
      CircleImageView serviceStaffImage = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (serviceStaffImage == null) {
        break missingId;
      }

      id = R.id.service_staff_name;
      LorlaLiaTextView serviceStaffName = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceStaffName == null) {
        break missingId;
      }

      id = R.id.service_start_end_hour;
      LorlaLiaTextView serviceStartEndHour = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceStartEndHour == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // coordinatorLayout is passed twice, filling both the private root and the public field of
      // the same name.
      return new ServiceBookedBinding(coordinatorLayout, appBar, collapsingToolbar,
          container, coordinatorLayout, scrollView, serviceBook, serviceBookingFooter, serviceDate,
          serviceDescription, serviceDescriptionTitle, serviceFacilityRoom, serviceFooterInfo,
          serviceImage, serviceName, serviceReschedule, serviceStaffImage, serviceStaffName,
          serviceStartEndHour, swipeRefresh, toolbar);
    }
    // Reached only after a break. getResourceName turns the numeric ID into its package-qualified
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Because the exception is thrown from bind, a layout missing a view fails at binding time
    // rather than when the field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
