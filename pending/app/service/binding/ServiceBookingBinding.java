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

import z1.a_2;
import z1.b_2;

/**
 * Binding for the booking layout, whose root is a LinearLayout. The constructor is private, so
 * bind is the only way to build one, and every field is non-null afterwards.
 */
public final class ServiceBookingBinding implements a_2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView content;

  /**
   * Typed as a plain View because bind does no cast on it, so the layout may use any view class
   * under this ID.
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

  @Override
  @NonNull
  public LinearLayout b() {
    return rootView;
  }

  @NonNull
  public static ServiceBookingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceBookingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. The parent only lends layout params, and the inflater returns
    // the layout's own root.
    View root = inflater.inflate(R.layout.activity_service_booking, parent, false);
    // Passing true with a null parent makes addView throw. The view is added before bind runs, so
    // a failed bind leaves it in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceBookingBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // Each break leaves the block with id set to the lookup that failed. The first missing ID in
    // this order is the one reported.
    missingId: {
      id = R.ViewIds.content;
      ScrollView content = (ScrollView) b_2.a(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.ViewIds.liveStreaming;
      // There is no cast, so only a missing view fails this step.
      View liveStreaming = b_2.a(rootView, id);
      if (liveStreaming == null) {
        break missingId;
      }

      id = R.ViewIds.loading_view;
      LorlaLiaLoadingView loadingView = (LorlaLiaLoadingView) b_2.a(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.ViewIds.service_book;
      SolnotorButton serviceBook = (SolnotorButton) b_2.a(rootView, id);
      if (serviceBook == null) {
        break missingId;
      }

      id = R.ViewIds.service_booking_footer;
      LinearLayout serviceBookingFooter = (LinearLayout) b_2.a(rootView, id);
      if (serviceBookingFooter == null) {
        break missingId;
      }

      id = R.ViewIds.serviceBookingInfoSubtitleView;
      SolnotorTextView serviceBookingInfoSubtitleView = (SolnotorTextView) b_2.a(rootView, id);
      if (serviceBookingInfoSubtitleView == null) {
        break missingId;
      }

      id = R.ViewIds.serviceBookingInfoTitleView;
      SolnotorTextView serviceBookingInfoTitleView = (SolnotorTextView) b_2.a(rootView, id);
      if (serviceBookingInfoTitleView == null) {
        break missingId;
      }

      id = R.ViewIds.service_content_layout;
      LinearLayout serviceContentLayout = (LinearLayout) b_2.a(rootView, id);
      if (serviceContentLayout == null) {
        break missingId;
      }

      id = R.ViewIds.serviceDate;
      SolnotorTextView serviceDate = (SolnotorTextView) b_2.a(rootView, id);
      if (serviceDate == null) {
        break missingId;
      }

      id = R.ViewIds.serviceDuration;
      SolnotorTextView serviceDuration = (SolnotorTextView) b_2.a(rootView, id);
      if (serviceDuration == null) {
        break missingId;
      }

      id = R.ViewIds.service_other_container;
      FrameLayout serviceOtherContainer = (FrameLayout) b_2.a(rootView, id);
      if (serviceOtherContainer == null) {
        break missingId;
      }

      id = R.ViewIds.serviceParticipants;
      SolnotorTextView serviceParticipants = (SolnotorTextView) b_2.a(rootView, id);
      if (serviceParticipants == null) {
        break missingId;
      }

      id = R.ViewIds.serviceParticipantsLayout;
      LinearLayout serviceParticipantsLayout = (LinearLayout) b_2.a(rootView, id);
      if (serviceParticipantsLayout == null) {
        break missingId;
      }

      id = R.ViewIds.serviceParticipantsList;
      RecyclerView serviceParticipantsList = (RecyclerView) b_2.a(rootView, id);
      if (serviceParticipantsList == null) {
        break missingId;
      }

      id = R.ViewIds.serviceParticipantsNumber;
      SolnotorTextView serviceParticipantsNumber = (SolnotorTextView) b_2.a(rootView, id);
      if (serviceParticipantsNumber == null) {
        break missingId;
      }

      id = R.ViewIds.service_staff_image;
      CircleImageView serviceStaffImage = (CircleImageView) b_2.a(rootView, id);
      if (serviceStaffImage == null) {
        break missingId;
      }

      id = R.ViewIds.serviceTime;
      SolnotorTextView serviceTime = (SolnotorTextView) b_2.a(rootView, id);
      if (serviceTime == null) {
        break missingId;
      }

      id = R.ViewIds.toolbar;
      Toolbar toolbar = (Toolbar) b_2.a(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast comes last. A root that is not a LinearLayout throws ClassCastException only
      // after every child ID has been found.
      return new ServiceBookingBinding((LinearLayout) rootView, content, liveStreaming, loadingView,
          serviceBook, serviceBookingFooter, serviceBookingInfoSubtitleView,
          serviceBookingInfoTitleView, serviceContentLayout, serviceDate, serviceDuration,
          serviceOtherContainer, serviceParticipants, serviceParticipantsLayout,
          serviceParticipantsList, serviceParticipantsNumber, serviceStaffImage, serviceTime,
          toolbar);
    }
    // The message carries the resource name. For example, it ends in ":id/serviceTime" if that
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
