/*
 * Wraps the inflated service-booking layout, whose root is a LinearLayout, and exposes each
 * required view as a typed field. Either inflate method inflates the layout and passes its root to
 * bind. bind looks up every ID in a fixed order and throws naming the first missing one; otherwise
 * it casts the root and calls the private constructor, so no field is ever null. Unlike the other
 * lookups, liveStreaming is held as a plain View, so any view type under that ID is accepted.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solnotor.lorlalia.fninefitnesstraining.services.R;
import com.solnotor.lorlalia.support.view.CircleImageView;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ServiceBookingBinding implements ViewBinding {
  /**
   * The layout root. It is not one of the searched IDs; bind casts the view it was given to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView content;

  /**
   * Typed as plain View, so bind does no cast and any kind of view with this ID satisfies it.
   */
  @NonNull
  public final View liveStreaming;

  @NonNull
  public final LorlaLiaLoadingView loadingView;

  @NonNull
  public final SolnotorButton serviceBook;

  @NonNull
  public final LinearLayout serviceBookingFooter;

  @NonNull
  public final SolnotorTextView serviceBookingInfoSubtitleView;

  @NonNull
  public final SolnotorTextView serviceBookingInfoTitleView;

  @NonNull
  public final LinearLayout serviceContentLayout;

  @NonNull
  public final SolnotorTextView serviceDate;

  @NonNull
  public final SolnotorTextView serviceDuration;

  @NonNull
  public final FrameLayout serviceOtherContainer;

  @NonNull
  public final SolnotorTextView serviceParticipants;

  @NonNull
  public final LinearLayout serviceParticipantsLayout;

  @NonNull
  public final RecyclerView serviceParticipantsList;

  @NonNull
  public final SolnotorTextView serviceParticipantsNumber;

  @NonNull
  public final CircleImageView serviceStaffImage;

  @NonNull
  public final SolnotorTextView serviceTime;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that only bind, after checking every lookup, can build an instance.
   */
  private ServiceBookingBinding(@NonNull LinearLayout rootView, @NonNull ScrollView content,
      @NonNull View liveStreaming, @NonNull LorlaLiaLoadingView loadingView,
      @NonNull SolnotorButton serviceBook, @NonNull LinearLayout serviceBookingFooter,
      @NonNull SolnotorTextView serviceBookingInfoSubtitleView,
      @NonNull SolnotorTextView serviceBookingInfoTitleView,
      @NonNull LinearLayout serviceContentLayout, @NonNull SolnotorTextView serviceDate,
      @NonNull SolnotorTextView serviceDuration, @NonNull FrameLayout serviceOtherContainer,
      @NonNull SolnotorTextView serviceParticipants,
      @NonNull LinearLayout serviceParticipantsLayout,
      @NonNull RecyclerView serviceParticipantsList,
      @NonNull SolnotorTextView serviceParticipantsNumber,
      @NonNull CircleImageView serviceStaffImage, @NonNull SolnotorTextView serviceTime,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.liveStreaming = liveStreaming;
    this.loadingView = loadingView;
    this.serviceBook = serviceBook;
    this.serviceBookingFooter = serviceBookingFooter;
    this.serviceBookingInfoSubtitleView = serviceBookingInfoSubtitleView;
    this.serviceBookingInfoTitleView = serviceBookingInfoTitleView;
    this.serviceContentLayout = serviceContentLayout;
    this.serviceDate = serviceDate;
    this.serviceDuration = serviceDuration;
    this.serviceOtherContainer = serviceOtherContainer;
    this.serviceParticipants = serviceParticipants;
    this.serviceParticipantsLayout = serviceParticipantsLayout;
    this.serviceParticipantsList = serviceParticipantsList;
    this.serviceParticipantsNumber = serviceParticipantsNumber;
    this.serviceStaffImage = serviceStaffImage;
    this.serviceTime = serviceTime;
    this.toolbar = toolbar;
  }

  /**
   * Returns the LinearLayout at the top of the inflated tree, for setContentView or for adding to
   * a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so the root's own layout parameters are not
   * resolved against any container.
   */
  @NonNull
  public static ServiceBookingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ServiceBookingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false for attachToRoot, so it returns the inflated root rather
    // than the parent. The optional attach is then done by addView, and bind always receives the
    // layout's own root.
    View root = inflater.inflate(R.layout.activity_service_booking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a view already inflated from this layout. Every ID below must be present under it and
   * the root must be a LinearLayout.
   */
  @NonNull
  public static ServiceBookingBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // The first null lookup exits this block with id still set to the ID just tried. For example,
    // if loading_view is absent, content and liveStreaming are found, id stays at
    // R.id.loading_view, and the error below names that resource.
    missingId: {
      id = R.id.content;
      // The cast precedes the null check. A missing view gives null and the missing-view error,
      // while a view of another type under this ID throws ClassCastException.
      ScrollView content = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.liveStreaming;
      // No cast here, matching the plain View field, so only absence can make this lookup fail.
      View liveStreaming = ViewBindings.findChildViewById(rootView, id);
      if (liveStreaming == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LorlaLiaLoadingView loadingView = (LorlaLiaLoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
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

      id = R.id.serviceBookingInfoSubtitleView;
      SolnotorTextView serviceBookingInfoSubtitleView = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceBookingInfoSubtitleView == null) {
        break missingId;
      }

      id = R.id.serviceBookingInfoTitleView;
      SolnotorTextView serviceBookingInfoTitleView = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceBookingInfoTitleView == null) {
        break missingId;
      }

      id = R.id.service_content_layout;
      LinearLayout serviceContentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (serviceContentLayout == null) {
        break missingId;
      }

      // This lookup uses the camelCase ID serviceDate, which is a different resource from
      // R.id.service_date, so the spelling must match the one this layout uses.
      id = R.id.serviceDate;
      SolnotorTextView serviceDate = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceDate == null) {
        break missingId;
      }

      id = R.id.serviceDuration;
      SolnotorTextView serviceDuration = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceDuration == null) {
        break missingId;
      }

      id = R.id.service_other_container;
      FrameLayout serviceOtherContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (serviceOtherContainer == null) {
        break missingId;
      }

      id = R.id.serviceParticipants;
      SolnotorTextView serviceParticipants = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceParticipants == null) {
        break missingId;
      }

      id = R.id.serviceParticipantsLayout;
      LinearLayout serviceParticipantsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (serviceParticipantsLayout == null) {
        break missingId;
      }

      id = R.id.serviceParticipantsList;
      RecyclerView serviceParticipantsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (serviceParticipantsList == null) {
        break missingId;
      }

      id = R.id.serviceParticipantsNumber;
      SolnotorTextView serviceParticipantsNumber = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceParticipantsNumber == null) {
        break missingId;
      }

      id = R.id.service_staff_image;
      CircleImageView serviceStaffImage = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (serviceStaffImage == null) {
        break missingId;
      }

      id = R.id.serviceTime;
      SolnotorTextView serviceTime = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (serviceTime == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. A root of another type therefore throws
      // ClassCastException even though every child was found.
      return new ServiceBookingBinding((LinearLayout) rootView, content, liveStreaming, loadingView,
          serviceBook, serviceBookingFooter, serviceBookingInfoSubtitleView,
          serviceBookingInfoTitleView, serviceContentLayout, serviceDate, serviceDuration,
          serviceOtherContainer, serviceParticipants, serviceParticipantsLayout,
          serviceParticipantsList, serviceParticipantsNumber, serviceStaffImage, serviceTime,
          toolbar);
    }
    // Runs only when a break left the block. The numeric ID is turned into its resource name so
    // the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
