/*
 * Gives typed access to the fragment_vods_filter layout: six FilterListView lists, a
 * FilterGridView, clear and close controls, a filter button, a NestedScrollView, a loading view
 * and two linear containers. inflate builds the tree and calls bind, which looks up each child by
 * id in a fixed order. bind throws at the first missing child with that id's resource name.
 * Nothing is stored until all lookups succeed, so a partly bound instance never exists.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.solnotor.lorlalia.fninefitnesstraining.vod.R;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.lorlalia.vod.features.vod.filter.view.FilterGridView;
import com.solnotor.lorlalia.vod.features.vod.filter.view.FilterListView;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorImageView;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds typed references to fragment_vods_filter, whose root is a SolnotorLinearLayout. bind
 * either fills all fourteen child fields or throws.
 */
public final class FragmentVodsFilterBinding implements ViewBinding {
  /**
   * Same view bind received, cast to SolnotorLinearLayout.
   */
  private final SolnotorLinearLayout rootView;

  public final FilterListView categoryAccessories;

  public final FilterListView categoryLanguages;

  public final FilterListView categoryLevel;

  public final FilterListView categoryMusics;

  public final FilterListView categoryPrograms;

  public final FilterListView categoryTrainers;

  public final SolnotorTextView clear;

  public final SolnotorImageView close;

  /**
   * Typed as the platform LinearLayout, so any LinearLayout or subclass with id content passes the
   * cast.
   */
  public final LinearLayout content;

  public final FilterGridView durationGrid;

  public final SolnotorButton filterButton;

  /**
   * Looked up under filter_content, an id distinct from content.
   */
  public final NestedScrollView filterContent;

  public final LorlaLiaLoadingView loading;

  public final SolnotorLinearLayout other;

  /**
   * Stores references unchecked; bind calls it only when none is null.
   */
  private FragmentVodsFilterBinding(SolnotorLinearLayout rootView,
      FilterListView categoryAccessories, FilterListView categoryLanguages,
      FilterListView categoryLevel, FilterListView categoryMusics,
      FilterListView categoryPrograms, FilterListView categoryTrainers,
      SolnotorTextView clear, SolnotorImageView close, LinearLayout content,
      FilterGridView durationGrid, SolnotorButton filterButton, NestedScrollView filterContent,
      LorlaLiaLoadingView loading, SolnotorLinearLayout other) {
    this.rootView = rootView;
    this.categoryAccessories = categoryAccessories;
    this.categoryLanguages = categoryLanguages;
    this.categoryLevel = categoryLevel;
    this.categoryMusics = categoryMusics;
    this.categoryPrograms = categoryPrograms;
    this.categoryTrainers = categoryTrainers;
    this.clear = clear;
    this.close = close;
    this.content = content;
    this.durationGrid = durationGrid;
    this.filterButton = filterButton;
    this.filterContent = filterContent;
    this.loading = loading;
    this.other = other;
  }

  @Override
  public SolnotorLinearLayout getRoot() {
    return rootView;
  }

  public static FragmentVodsFilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach false. A non-null parent still shapes the root's layout params, and the
    // add below is manual.
    View root = inflater.inflate(R.layout.fragment_vods_filter, parent, false);
    if (attachToParent) {
      // Happens before bind, so a bind failure leaves the root in parent; parent must be non-null
      // on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVodsFilterBinding bind(View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The six category lookups come first, so a layout missing category_accessories and any
      // later id reports category_accessories.
      id = R.id.category_accessories;
      // A view under this id of a class other than FilterListView throws ClassCastException here.
      // A null result passes the cast and meets the check below, as in every later lookup.
      FilterListView categoryAccessories = (FilterListView) ViewBindings.findChildViewById(rootView, id);
      if (categoryAccessories == null) {
        break missingId;
      }

      id = R.id.category_languages;
      FilterListView categoryLanguages = (FilterListView) ViewBindings.findChildViewById(rootView, id);
      if (categoryLanguages == null) {
        break missingId;
      }

      id = R.id.category_level;
      FilterListView categoryLevel = (FilterListView) ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel == null) {
        break missingId;
      }

      id = R.id.category_musics;
      FilterListView categoryMusics = (FilterListView) ViewBindings.findChildViewById(rootView, id);
      if (categoryMusics == null) {
        break missingId;
      }

      id = R.id.category_programs;
      FilterListView categoryPrograms = (FilterListView) ViewBindings.findChildViewById(rootView, id);
      if (categoryPrograms == null) {
        break missingId;
      }

      id = R.id.category_trainers;
      FilterListView categoryTrainers = (FilterListView) ViewBindings.findChildViewById(rootView, id);
      if (categoryTrainers == null) {
        break missingId;
      }

      id = R.id.clear;
      SolnotorTextView clear = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.close;
      SolnotorImageView close = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.duration_grid;
      FilterGridView durationGrid = (FilterGridView) ViewBindings.findChildViewById(rootView, id);
      if (durationGrid == null) {
        break missingId;
      }

      // The id is filter_bt while the field is filterButton, so renaming the id in the layout must
      // be matched here.
      id = R.id.filter_bt;
      SolnotorButton filterButton = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.filter_content;
      NestedScrollView filterContent = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (filterContent == null) {
        break missingId;
      }

      id = R.id.loading;
      LorlaLiaLoadingView loading = (LorlaLiaLoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // Last lookup; getting past it means all fourteen children exist.
      id = R.id.other;
      SolnotorLinearLayout other = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (other == null) {
        break missingId;
      }

      // The root cast comes last, after every child is found. A root that is not a
      // SolnotorLinearLayout throws ClassCastException here.
      return new FragmentVodsFilterBinding((SolnotorLinearLayout) rootView, categoryAccessories,
          categoryLanguages, categoryLevel, categoryMusics, categoryPrograms, categoryTrainers,
          clear, close, content, durationGrid, filterButton, filterContent, loading, other);
    }
    // id keeps the failing lookup's value: with duration_grid missing and all earlier children
    // present, id is R.id.duration_grid, and its resource name, in package:type/entry form, ends
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
