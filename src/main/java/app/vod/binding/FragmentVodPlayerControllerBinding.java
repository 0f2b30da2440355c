/*
 * Gives typed access to fourteen child views of the fragment_vod_player_controller layout under a
 * SolnotorFrameLayout root, among them close, pause, seek-back, seek-forward, progress, timer and
 * duration views. inflate inflates the layout and passes the root to bind. bind looks each child
 * up by id in a fixed order and throws at the first absent one with that id's resource name. Only
 * after every lookup succeeds is the root cast and the private constructor called, so any binding
 * returned has all fields set.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.solnotor.lorlalia.fninefitnesstraining.vod.R;
import com.solnotor.lorlalia.ui.ElapsedTimerView;
import com.solnotor.lorlalia.ui.HRView;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout;
import com.solnotor.sdk.theme.widget.SolnotorImageView;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;
import com.solnotor.sdk.theme.widget.SolnotorRelativeLayout;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentVodPlayerControllerBinding implements ViewBinding {
  /**
   * Same object bind received, typed as SolnotorFrameLayout.
   */
  private final SolnotorFrameLayout rootView;

  public final SolnotorButton closeEnd;

  public final SolnotorButton closeResume;

  public final SolnotorLinearLayout closeView;

  public final SolnotorLinearLayout durationLive;

  public final SolnotorTextView durationView;

  public final HRView hr;

  public final SolnotorRelativeLayout layerView;

  public final SolnotorImageView pauseView;

  /**
   * A SeekBar, so besides showing a position it accepts drags from the user.
   */
  public final SeekBar progressBar;

  public final SolnotorImageView seekbackView;

  public final SolnotorImageView seekforwardView;

  public final ElapsedTimerView timerView;

  public final SolnotorTextView trainer;

  public final SolnotorTextView type;

  /**
   * Assigns without checks; bind calls it only after rejecting every null.
   */
  private FragmentVodPlayerControllerBinding(SolnotorFrameLayout rootView,
      SolnotorButton closeEnd, SolnotorButton closeResume, SolnotorLinearLayout closeView,
      SolnotorLinearLayout durationLive, SolnotorTextView durationView, HRView hr,
      SolnotorRelativeLayout layerView, SolnotorImageView pauseView, SeekBar progressBar,
      SolnotorImageView seekbackView, SolnotorImageView seekforwardView, ElapsedTimerView timerView,
      SolnotorTextView trainer, SolnotorTextView type) {
    this.rootView = rootView;
    this.closeEnd = closeEnd;
    this.closeResume = closeResume;
    this.closeView = closeView;
    this.durationLive = durationLive;
    this.durationView = durationView;
    this.hr = hr;
    this.layerView = layerView;
    this.pauseView = pauseView;
    this.progressBar = progressBar;
    this.seekbackView = seekbackView;
    this.seekforwardView = seekforwardView;
    this.timerView = timerView;
    this.trainer = trainer;
    this.type = type;
  }

  /**
   * Returns the root given to bind, cast to SolnotorFrameLayout.
   */
  @Override
  public SolnotorFrameLayout getRoot() {
    return rootView;
  }

  public static FragmentVodPlayerControllerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. A non-null parent is used only to build the root's layout params,
    // and the add below is done by hand.
    View root = inflater.inflate(R.layout.fragment_vod_player_controller, parent, false);
    if (attachToParent) {
      // Runs before bind, so if bind throws, parent already holds the root; parent must not be
      // null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVodPlayerControllerBinding bind(View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The lookup order decides which id is reported: with close_end and type both absent, only
      // close_end is named.
      id = R.id.close_end;
      // A view found under this id but of another class throws ClassCastException here; null
      // passes the cast and is handled below. Every later lookup behaves the same.
      SolnotorButton closeEnd = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (closeEnd == null) {
        break missingId;
      }

      id = R.id.close_resume;
      SolnotorButton closeResume = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (closeResume == null) {
        break missingId;
      }

      id = R.id.close_view;
      SolnotorLinearLayout closeView = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.duration_live;
      SolnotorLinearLayout durationLive = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (durationLive == null) {
        break missingId;
      }

      id = R.id.duration_view;
      SolnotorTextView durationView = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (durationView == null) {
        break missingId;
      }

      id = R.id.hr;
      HRView hr = (HRView) ViewBindings.findChildViewById(rootView, id);
      if (hr == null) {
        break missingId;
      }

      id = R.id.layer_view;
      SolnotorRelativeLayout layerView = (SolnotorRelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (layerView == null) {
        break missingId;
      }

      id = R.id.pause_view;
      SolnotorImageView pauseView = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (pauseView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      SeekBar progressBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // seekback_view and seekforward_view are required like the rest, so a layout without them
      // cannot be bound.
      id = R.id.seekback_view;
      SolnotorImageView seekbackView = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (seekbackView == null) {
        break missingId;
      }

      id = R.id.seekforward_view;
      SolnotorImageView seekforwardView = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (seekforwardView == null) {
        break missingId;
      }

      id = R.id.timer_view;
      ElapsedTimerView timerView = (ElapsedTimerView) ViewBindings.findChildViewById(rootView, id);
      if (timerView == null) {
        break missingId;
      }

      id = R.id.trainer;
      SolnotorTextView trainer = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (trainer == null) {
        break missingId;
      }

      id = R.id.type;
      SolnotorTextView type = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type shows as ClassCastException only once all
      // fourteen children have been found.
      return new FragmentVodPlayerControllerBinding((SolnotorFrameLayout) rootView, closeEnd,
          closeResume, closeView, durationLive, durationView, hr, layerView, pauseView, progressBar,
          seekbackView, seekforwardView, timerView, trainer, type);
    }
    // id keeps the failing lookup's value: with seekforward_view missing, id is
    // R.id.seekforward_view and the message ends with its name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
