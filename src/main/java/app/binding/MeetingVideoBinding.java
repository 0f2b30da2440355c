/*
 * Holds typed references to the views of the fragment_meeting_video layout so callers can reach
 * them without their own ID lookups. inflate builds the view tree and hands it to bind, which
 * resolves each child by ID and passes every result into the private constructor. Instances come
 * only from those two factories. Three containers (actionContainer, actionContainerAlt and
 * bottomArea) may be absent and then stay null. Every other view is required, and the first
 * required one that is missing stops binding with a NullPointerException naming its resource. The
 * fields are final, so a binding reflects the tree as it was when bind ran.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.solnotor.lorlalia.fninefitnesstraining.meet.R;
import com.solnotor.lorlalia.support.view.CircleImageView;
import com.solnotor.lorlalia.ui.CountDownTimerView;
import com.solnotor.lorlalia.ui.HRView;
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout;
import com.solnotor.sdk.theme.widget.SolnotorImageView;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;
import com.solnotor.sdk.theme.widget.SolnotorRelativeLayout;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding so generic code can treat it like any other binding and reach its root
 * through getRoot.
 */
public final class MeetingVideoBinding implements ViewBinding {
  /**
   * The view bind was called with; each field below refers to a descendant of it.
   */
  @NonNull
  private final View rootView;

  /**
   * Nullable because bind does not require it: a layout without this ID still binds and leaves the
   * field null, so callers must check before use.
   */
  @Nullable
  public final SolnotorLinearLayout actionContainer;

  @Nullable
  public final SolnotorLinearLayout actionContainerAlt;

  @NonNull
  public final SolnotorLinearLayout attendeeLayout;

  /**
   * Optional like the two action containers; null when the inflated layout has no view with this
   * ID.
   */
  @Nullable
  public final SolnotorRelativeLayout bottomArea;

  @NonNull
  public final SolnotorImageView buttonCamera;

  @NonNull
  public final SolnotorImageView buttonFullScreen;

  @NonNull
  public final SolnotorImageView buttonMic;

  @NonNull
  public final SolnotorImageView buttonMore;

  @NonNull
  public final SolnotorImageView buttonScreenType;

  @NonNull
  public final SolnotorImageView buttonSoundOutput;

  @NonNull
  public final SolnotorImageView close;

  @NonNull
  public final SolnotorRelativeLayout closeArea;

  @NonNull
  public final FlexboxLayout grid;

  @NonNull
  public final HRView hr;

  @NonNull
  public final SolnotorTextView meetingAttendee;

  @NonNull
  public final SolnotorFrameLayout meetingCurrentTimerBadgeView;

  @NonNull
  public final SolnotorLinearLayout meetingCurrentTimerBarContainerView;

  @NonNull
  public final ProgressBar meetingCurrentTimerBarView;

  @NonNull
  public final CountDownTimerView meetingName;

  @NonNull
  public final FrameLayout trainerVideoContainer;

  @NonNull
  public final CircleImageView userAvatarImageView;

  @NonNull
  public final FrameLayout userVideoContainer;

  @NonNull
  public final MotionLayout userVideoMotionContainerView;

  @NonNull
  public final CardView userVideoRoundedContainerView;

  @NonNull
  public final RelativeLayout videoContainer;

  private MeetingVideoBinding(@NonNull View rootView,
      @Nullable SolnotorLinearLayout actionContainer,
      @Nullable SolnotorLinearLayout actionContainerAlt, @NonNull SolnotorLinearLayout attendeeLayout,
      @Nullable SolnotorRelativeLayout bottomArea, @NonNull SolnotorImageView buttonCamera,
      @NonNull SolnotorImageView buttonFullScreen, @NonNull SolnotorImageView buttonMic,
      @NonNull SolnotorImageView buttonMore, @NonNull SolnotorImageView buttonScreenType,
      @NonNull SolnotorImageView buttonSoundOutput, @NonNull SolnotorImageView close,
      @NonNull SolnotorRelativeLayout closeArea, @NonNull FlexboxLayout grid, @NonNull HRView hr,
      @NonNull SolnotorTextView meetingAttendee,
      @NonNull SolnotorFrameLayout meetingCurrentTimerBadgeView,
      @NonNull SolnotorLinearLayout meetingCurrentTimerBarContainerView,
      @NonNull ProgressBar meetingCurrentTimerBarView, @NonNull CountDownTimerView meetingName,
      @NonNull FrameLayout trainerVideoContainer, @NonNull CircleImageView userAvatarImageView,
      @NonNull FrameLayout userVideoContainer, @NonNull MotionLayout userVideoMotionContainerView,
      @NonNull CardView userVideoRoundedContainerView, @NonNull RelativeLayout videoContainer) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.actionContainerAlt = actionContainerAlt;
    this.attendeeLayout = attendeeLayout;
    this.bottomArea = bottomArea;
    this.buttonCamera = buttonCamera;
    this.buttonFullScreen = buttonFullScreen;
    this.buttonMic = buttonMic;
    this.buttonMore = buttonMore;
    this.buttonScreenType = buttonScreenType;
    this.buttonSoundOutput = buttonSoundOutput;
    this.close = close;
    this.closeArea = closeArea;
    this.grid = grid;
    this.hr = hr;
    this.meetingAttendee = meetingAttendee;
    this.meetingCurrentTimerBadgeView = meetingCurrentTimerBadgeView;
    this.meetingCurrentTimerBarContainerView = meetingCurrentTimerBarContainerView;
    this.meetingCurrentTimerBarView = meetingCurrentTimerBarView;
    this.meetingName = meetingName;
    this.trainerVideoContainer = trainerVideoContainer;
    this.userAvatarImageView = userAvatarImageView;
    this.userVideoContainer = userVideoContainer;
    this.userVideoMotionContainerView = userVideoMotionContainerView;
    this.userVideoRoundedContainerView = userVideoRoundedContainerView;
    this.videoContainer = videoContainer;
  }

  /**
   * Returns the same view that was passed to bind or produced by inflate, not a fresh inflation.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates fragment_meeting_video and binds it; parent supplies the layout parameters even when
   * attachToParent is false.
   */
  @NonNull
  public static MeetingVideoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, so the view
    // handed to bind is always the inflated one; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_meeting_video, parent, false);
    if (attachToParent) {
      // The root is added before binding, so if a required view is missing the exception is thrown
      // with the root already attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves all views under rootView and fails on the first missing required one. Lookups run in
   * declaration order, which decides which ID the error reports when several are missing.
   */
  @NonNull
  public static MeetingVideoBinding bind(@NonNull View rootView) {
    // Holds the ID currently being resolved so that, after a break, it names the view that was not
    // found.
    int id;
    // Every null check jumps out of this labeled block, which skips the return and falls through
    // to the error path below. The method returns from inside the block only when all required
    // lookups succeed.
    missingId: {
      // Optional views: these may be absent from the layout.
      SolnotorLinearLayout actionContainer = ViewBindings.findChildViewById(rootView, R.id.actionContainer);

      SolnotorLinearLayout actionContainerAlt = ViewBindings.findChildViewById(rootView, R.id.actionContainerAlt);

      // Each required lookup first stores its ID in id and then breaks on null; keeping that order
      // is what makes the error message name the right view.
      id = R.id.attendeeLayout;
      SolnotorLinearLayout attendeeLayout = ViewBindings.findChildViewById(rootView, id);
      if (attendeeLayout == null) {
        break missingId;
      }

      // Fetched without touching id or checking for null, so a missing bottomArea neither stops
      // binding nor changes which ID an error reports.
      SolnotorRelativeLayout bottomArea = ViewBindings.findChildViewById(rootView, R.id.bottomArea);

      id = R.id.buttonCamera;
      SolnotorImageView buttonCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonCamera == null) {
        break missingId;
      }

      id = R.id.buttonFullScreen;
      SolnotorImageView buttonFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (buttonFullScreen == null) {
        break missingId;
      }

      id = R.id.buttonMic;
      SolnotorImageView buttonMic = ViewBindings.findChildViewById(rootView, id);
      if (buttonMic == null) {
        break missingId;
      }

      id = R.id.buttonMore;
      SolnotorImageView buttonMore = ViewBindings.findChildViewById(rootView, id);
      if (buttonMore == null) {
        break missingId;
      }

      id = R.id.buttonScreenType;
      SolnotorImageView buttonScreenType = ViewBindings.findChildViewById(rootView, id);
      if (buttonScreenType == null) {
        break missingId;
      }

      id = R.id.buttonSoundOutput;
      SolnotorImageView buttonSoundOutput = ViewBindings.findChildViewById(rootView, id);
      if (buttonSoundOutput == null) {
        break missingId;
      }

      id = R.id.close;
      SolnotorImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.closeArea;
      SolnotorRelativeLayout closeArea = ViewBindings.findChildViewById(rootView, id);
      if (closeArea == null) {
        break missingId;
      }

      id = R.id.grid;
      FlexboxLayout grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.hr;
      HRView hr = ViewBindings.findChildViewById(rootView, id);
      if (hr == null) {
        break missingId;
      }

      id = R.id.meetingAttendee;
      SolnotorTextView meetingAttendee = ViewBindings.findChildViewById(rootView, id);
      if (meetingAttendee == null) {
        break missingId;
      }

      id = R.id.meetingCurrentTimerBadgeView;
      SolnotorFrameLayout meetingCurrentTimerBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (meetingCurrentTimerBadgeView == null) {
        break missingId;
      }

      id = R.id.meetingCurrentTimerBarContainerView;
      SolnotorLinearLayout meetingCurrentTimerBarContainerView = ViewBindings.findChildViewById(rootView, id);
      if (meetingCurrentTimerBarContainerView == null) {
        break missingId;
      }

      id = R.id.meetingCurrentTimerBarView;
      ProgressBar meetingCurrentTimerBarView = ViewBindings.findChildViewById(rootView, id);
      if (meetingCurrentTimerBarView == null) {
        break missingId;
      }

      id = R.id.meetingName;
      CountDownTimerView meetingName = ViewBindings.findChildViewById(rootView, id);
      if (meetingName == null) {
        break missingId;
      }

      id = R.id.trainerVideoContainer;
      FrameLayout trainerVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (trainerVideoContainer == null) {
        break missingId;
      }

      id = R.id.userAvatarImageView;
      CircleImageView userAvatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarImageView == null) {
        break missingId;
      }

      id = R.id.userVideoContainer;
      FrameLayout userVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (userVideoContainer == null) {
        break missingId;
      }

      id = R.id.userVideoMotionContainerView;
      MotionLayout userVideoMotionContainerView = ViewBindings.findChildViewById(rootView, id);
      if (userVideoMotionContainerView == null) {
        break missingId;
      }

      id = R.id.userVideoRoundedContainerView;
      CardView userVideoRoundedContainerView = ViewBindings.findChildViewById(rootView, id);
      if (userVideoRoundedContainerView == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means each @NonNull constructor argument
      // was found.
      id = R.id.videoContainer;
      RelativeLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      return new MeetingVideoBinding(rootView, actionContainer, actionContainerAlt, attendeeLayout,
          bottomArea, buttonCamera, buttonFullScreen, buttonMic, buttonMore, buttonScreenType,
          buttonSoundOutput, close, closeArea, grid, hr, meetingAttendee,
          meetingCurrentTimerBadgeView, meetingCurrentTimerBarContainerView,
          meetingCurrentTimerBarView, meetingName, trainerVideoContainer, userAvatarImageView,
          userVideoContainer, userVideoMotionContainerView, userVideoRoundedContainerView,
          videoContainer);
    }
    // Reached only through a break; getResourceName turns the int ID into a readable name of the
    // form package:type/entry. For example, if buttonMic is the first missing view, id still holds
    // R.id.buttonMic and the message ends with that entry's full resource name. The local String
    // shares the label's name, which Java allows because labels and variables live in separate
    // namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to handle it; it signals a layout that
    // does not match this binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
