/*
 * Gives typed access to fourteen child views of the fragment_vod_cast layout plus its
 * SolnotorFrameLayout root. inflate builds the tree and calls bind, which looks the children up by
 * id in a fixed order. bind stops at the first absent child and throws with that id's resource
 * name. Only when every lookup succeeds does bind cast the root and hand all references to the
 * private constructor; every field is final and public, so callers read views straight off the
 * binding and nothing changes after bind returns.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public final class FragmentVodCastBinding implements ViewBinding {
  /**
   * Cast from the view given to bind, only after all children were found.
   */
  private final SolnotorFrameLayout rootView;

  public final ImageView backgroundImage;

  public final SolnotorButton closeEnd;

  public final SolnotorButton closeResume;

  public final SolnotorLinearLayout closeView;

  public final SolnotorLinearLayout durationLive;

  public final SolnotorTextView durationView;

  public final HRView hr;

  public final SolnotorRelativeLayout layerView;

  public final ProgressBar loadingView;

  public final SolnotorImageView pauseView;

  /**
   * Typed as SeekBar, so the user can drag it, unlike the ProgressBar in loadingView.
   */
  public final SeekBar progressBar;

  public final ElapsedTimerView timerView;

  public final SolnotorTextView trainer;

  public final SolnotorTextView type;

  /**
   * Stores the references as given; bind calls it only once no argument is null.
   */
  private FragmentVodCastBinding(SolnotorFrameLayout rootView, ImageView backgroundImage,
      SolnotorButton closeEnd, SolnotorButton closeResume, SolnotorLinearLayout closeView,
      SolnotorLinearLayout durationLive, SolnotorTextView durationView, HRView hr,
      SolnotorRelativeLayout layerView, ProgressBar loadingView, SolnotorImageView pauseView,
      SeekBar progressBar, ElapsedTimerView timerView, SolnotorTextView trainer,
      SolnotorTextView type) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.closeEnd = closeEnd;
    this.closeResume = closeResume;
    this.closeView = closeView;
    this.durationLive = durationLive;
    this.durationView = durationView;
    this.hr = hr;
    this.layerView = layerView;
    this.loadingView = loadingView;
    this.pauseView = pauseView;
    this.progressBar = progressBar;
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

  public static FragmentVodCastBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated with attach false even when attachToParent is true. A non-null parent
    // still shapes the root's layout params, and parent must not be null when attachToParent is
    // true because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_vod_cast, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so a bind failure leaves the root already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVodCastBinding bind(View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // When several children are absent, only the first in this order is named, so
      // backgroundImage is reported before any other.
      id = R.id.backgroundImage;
      // A view with this id but another type throws ClassCastException at the cast; a null result
      // passes the cast and is caught by the check below. The same holds for each lookup that
      // follows.
      ImageView backgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.close_end;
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

      id = R.id.loadingView;
      ProgressBar loadingView = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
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

      // A root that is not a SolnotorFrameLayout throws ClassCastException here, which can only
      // happen once all fourteen children exist; a missing child is reported first.
      return new FragmentVodCastBinding((SolnotorFrameLayout) rootView, backgroundImage, closeEnd,
          closeResume, closeView, durationLive, durationView, hr, layerView, loadingView, pauseView,
          progressBar, timerView, trainer, type);
    }
    // id still holds the failing lookup: with pause_view absent and all earlier children present,
    // id is R.id.pause_view and the message ends in that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
