/*
 * Binds the activity_vod layout, whose root must be a CoordinatorLayout, to 34 public final view
 * fields. inflate always creates the tree detached, adds it to the given parent if asked, and
 * hands the root to bind. bind looks up 33 views by id one after another, casting each to its
 * declared type, and builds the binding only when every lookup succeeds; the coordinator field
 * takes the root itself. A missing view ends the labeled block and becomes a NullPointerException
 * naming its id, while a view present with the wrong type fails at its cast with a
 * ClassCastException.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solnotor.lorlalia.fninefitnesstraining.vod.R;
import com.solnotor.lorlalia.ui.iconloading.IconLoadingWrapperView;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.lorlalia.vod.features.shared.CategoryItemView;
import com.solnotor.lorlalia.vod.features.shared.SupportedLanguageItemView;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout;
import com.solnotor.sdk.theme.widget.SolnotorImageView;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VodBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it holds the same object as the public coordinator
   * field, because bind casts one root view for both.
   */
  private final CoordinatorLayout rootView;

  public final SolnotorLinearLayout actionBottom;

  public final AppBarLayout appbar;

  public final CategoryItemView categoryEquipment;

  public final CategoryItemView categoryLevel;

  public final FrameLayout categoryLevelLayout;

  public final CategoryItemView categoryMusic;

  public final FrameLayout categoryMusicLayout;

  public final SolnotorTextView categoryType;

  public final CollapsingToolbarLayout collapsingToolbar;

  public final SolnotorLinearLayout container;

  /**
   * Typed as CoordinatorLayout to match the root cast in bind, so code holding the binding can use
   * either this field or getRoot() for the root.
   */
  public final CoordinatorLayout coordinator;

  public final SolnotorButton eventAction;

  public final SolnotorImageView eventImage;

  public final SolnotorTextView eventName;

  public final SolnotorTextView eventTrainer;

  /**
   * Bound from R.id.loadingView, not the loading_view id that RevolutionsVodsBookmarkedBinding
   * looks up; renaming the id in this layout means renaming it in bind too.
   */
  public final LorlaLiaLoadingView loadingView;

  public final NestedScrollView scrollView;

  public final SupportedLanguageItemView supportedLanguage;

  public final SolnotorImageView solnotorLogo;

  public final Toolbar toolbar;

  public final SolnotorLinearLayout vodActionContainer;

  public final SolnotorImageView vodBookmark;

  public final IconLoadingWrapperView vodBookmarkWrapper;

  public final SolnotorTextView vodDate;

  public final SolnotorTextView vodDescription;

  public final SolnotorTextView vodDescriptionTitle;

  public final SolnotorTextView vodDivider;

  public final SolnotorImageView vodDoneIcon;

  public final SolnotorFrameLayout vodDoneIconContainerView;

  public final SolnotorImageView vodDownload;

  public final IconLoadingWrapperView vodDownloadWrapper;

  public final SolnotorTextView vodDuration;

  public final SolnotorFrameLayout vodDurationLayout;

  public final SolnotorImageView vodShare;

  /**
   * Private, so instances come only from bind, which passes views already checked for null.
   * Several parameters share a type, such as vodDate and vodDescription, so the argument list in
   * bind must keep this exact order; a swap would still compile and put views in the wrong fields.
   */
  private VodBinding(CoordinatorLayout rootView, SolnotorLinearLayout actionBottom,
      AppBarLayout appbar, CategoryItemView categoryEquipment, CategoryItemView categoryLevel,
      FrameLayout categoryLevelLayout, CategoryItemView categoryMusic,
      FrameLayout categoryMusicLayout, SolnotorTextView categoryType,
      CollapsingToolbarLayout collapsingToolbar, SolnotorLinearLayout container,
      CoordinatorLayout coordinator, SolnotorButton eventAction, SolnotorImageView eventImage,
      SolnotorTextView eventName, SolnotorTextView eventTrainer, LorlaLiaLoadingView loadingView,
      NestedScrollView scrollView, SupportedLanguageItemView supportedLanguage,
      SolnotorImageView solnotorLogo, Toolbar toolbar, SolnotorLinearLayout vodActionContainer,
      SolnotorImageView vodBookmark, IconLoadingWrapperView vodBookmarkWrapper,
      SolnotorTextView vodDate, SolnotorTextView vodDescription,
      SolnotorTextView vodDescriptionTitle, SolnotorTextView vodDivider,
      SolnotorImageView vodDoneIcon, SolnotorFrameLayout vodDoneIconContainerView,
      SolnotorImageView vodDownload, IconLoadingWrapperView vodDownloadWrapper,
      SolnotorTextView vodDuration, SolnotorFrameLayout vodDurationLayout,
      SolnotorImageView vodShare) {
    this.rootView = rootView;
    this.actionBottom = actionBottom;
    this.appbar = appbar;
    this.categoryEquipment = categoryEquipment;
    this.categoryLevel = categoryLevel;
    this.categoryLevelLayout = categoryLevelLayout;
    this.categoryMusic = categoryMusic;
    this.categoryMusicLayout = categoryMusicLayout;
    this.categoryType = categoryType;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.coordinator = coordinator;
    this.eventAction = eventAction;
    this.eventImage = eventImage;
    this.eventName = eventName;
    this.eventTrainer = eventTrainer;
    this.loadingView = loadingView;
    this.scrollView = scrollView;
    this.supportedLanguage = supportedLanguage;
    this.solnotorLogo = solnotorLogo;
    this.toolbar = toolbar;
    this.vodActionContainer = vodActionContainer;
    this.vodBookmark = vodBookmark;
    this.vodBookmarkWrapper = vodBookmarkWrapper;
    this.vodDate = vodDate;
    this.vodDescription = vodDescription;
    this.vodDescriptionTitle = vodDescriptionTitle;
    this.vodDivider = vodDivider;
    this.vodDoneIcon = vodDoneIcon;
    this.vodDoneIconContainerView = vodDoneIconContainerView;
    this.vodDownload = vodDownload;
    this.vodDownloadWrapper = vodDownloadWrapper;
    this.vodDuration = vodDuration;
    this.vodDurationLayout = vodDurationLayout;
    this.vodShare = vodShare;
  }

  /**
   * Narrows the return type to CoordinatorLayout as a covariant override of ViewBinding.getRoot,
   * which declares View.
   */
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * For callers that will place getRoot() themselves; the tree is built with no parent and is not
   * attached.
   */
  public static VodBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VodBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call: asked to attach, inflate would return parent instead of
    // the new root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_vod, parent, false);
    // With attachToParent true, parent must be non-null or addView throws; with false, parent only
    // supplies the layout parameters for the root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that has all 33 ids under a CoordinatorLayout root, whether or not it
   * was just inflated; it inflates nothing itself and returns a new binding object on each call.
   */
  public static VodBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // Each null check breaks out of this block instead of returning, so control skips the
    // constructor call and reaches the error path. For example, with vod_date and vod_share both
    // absent, the block exits at vod_date and only that name appears in the message.
    missingId: {
      id = R.id.actionBottom;
      // A view with this id but of another class throws ClassCastException at this cast, before
      // the null check, so a type mismatch is never reported as a missing view.
      SolnotorLinearLayout actionBottom = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionBottom == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.category_equipment;
      CategoryItemView categoryEquipment = (CategoryItemView) ViewBindings.findChildViewById(rootView, id);
      if (categoryEquipment == null) {
        break missingId;
      }

      id = R.id.category_level;
      CategoryItemView categoryLevel = (CategoryItemView) ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel == null) {
        break missingId;
      }

      id = R.id.category_level_layout;
      FrameLayout categoryLevelLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (categoryLevelLayout == null) {
        break missingId;
      }

      id = R.id.category_music;
      CategoryItemView categoryMusic = (CategoryItemView) ViewBindings.findChildViewById(rootView, id);
      if (categoryMusic == null) {
        break missingId;
      }

      id = R.id.category_music_layout;
      FrameLayout categoryMusicLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (categoryMusicLayout == null) {
        break missingId;
      }

      id = R.id.category_type;
      SolnotorTextView categoryType = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (categoryType == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.container;
      SolnotorLinearLayout container = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root serves as coordinator without a lookup and does not touch id, so it cannot take
      // the missing-view path. If the root is not a CoordinatorLayout this cast throws, but only
      // after the ten checks above have passed.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.event_action;
      SolnotorButton eventAction = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (eventAction == null) {
        break missingId;
      }

      id = R.id.event_image;
      SolnotorImageView eventImage = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      id = R.id.event_name;
      SolnotorTextView eventName = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.event_trainer;
      SolnotorTextView eventTrainer = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (eventTrainer == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LorlaLiaLoadingView loadingView = (LorlaLiaLoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.supportedLanguage;
      SupportedLanguageItemView supportedLanguage = (SupportedLanguageItemView) ViewBindings.findChildViewById(rootView, id);
      if (supportedLanguage == null) {
        break missingId;
      }

      id = R.id.solnotorLogo;
      SolnotorImageView solnotorLogo = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (solnotorLogo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vod_action_container;
      SolnotorLinearLayout vodActionContainer = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (vodActionContainer == null) {
        break missingId;
      }

      id = R.id.vod_bookmark;
      SolnotorImageView vodBookmark = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (vodBookmark == null) {
        break missingId;
      }

      // The wrapper and the vodBookmark image have separate ids and both are required, so a layout
      // without either one makes bind fail.
      id = R.id.vod_bookmark_wrapper;
      IconLoadingWrapperView vodBookmarkWrapper = (IconLoadingWrapperView) ViewBindings.findChildViewById(rootView, id);
      if (vodBookmarkWrapper == null) {
        break missingId;
      }

      id = R.id.vod_date;
      SolnotorTextView vodDate = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (vodDate == null) {
        break missingId;
      }

      id = R.id.vod_description;
      SolnotorTextView vodDescription = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (vodDescription == null) {
        break missingId;
      }

      id = R.id.vod_description_title;
      SolnotorTextView vodDescriptionTitle = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (vodDescriptionTitle == null) {
        break missingId;
      }

      id = R.id.vod_divider;
      SolnotorTextView vodDivider = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (vodDivider == null) {
        break missingId;
      }

      id = R.id.vod_done_icon;
      SolnotorImageView vodDoneIcon = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (vodDoneIcon == null) {
        break missingId;
      }

      id = R.id.vod_done_icon_container_view;
      SolnotorFrameLayout vodDoneIconContainerView = (SolnotorFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (vodDoneIconContainerView == null) {
        break missingId;
      }

      id = R.id.vod_download;
      SolnotorImageView vodDownload = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (vodDownload == null) {
        break missingId;
      }

      id = R.id.vod_download_wrapper;
      IconLoadingWrapperView vodDownloadWrapper = (IconLoadingWrapperView) ViewBindings.findChildViewById(rootView, id);
      if (vodDownloadWrapper == null) {
        break missingId;
      }

      id = R.id.vod_duration;
      SolnotorTextView vodDuration = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (vodDuration == null) {
        break missingId;
      }

      id = R.id.vod_duration_layout;
      SolnotorFrameLayout vodDurationLayout = (SolnotorFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (vodDurationLayout == null) {
        break missingId;
      }

      id = R.id.vod_share;
      SolnotorImageView vodShare = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (vodShare == null) {
        break missingId;
      }

      // Reached only after all 33 lookups returned non-null, so every public field of the result
      // is set; the arguments follow the constructor's parameter order.
      return new VodBinding((CoordinatorLayout) rootView, actionBottom, appbar, categoryEquipment,
          categoryLevel, categoryLevelLayout, categoryMusic, categoryMusicLayout, categoryType,
          collapsingToolbar, container, coordinator, eventAction, eventImage, eventName,
          eventTrainer, loadingView, scrollView, supportedLanguage, solnotorLogo, toolbar,
          vodActionContainer, vodBookmark, vodBookmarkWrapper, vodDate, vodDescription,
          vodDescriptionTitle, vodDivider, vodDoneIcon, vodDoneIconContainerView, vodDownload,
          vodDownloadWrapper, vodDuration, vodDurationLayout, vodShare);
    }
    // id still holds the value set just before the lookup that failed, since nothing after that
    // check reassigns it; getResourceName throws Resources.NotFoundException if the id has no
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get an exception, never a partly built binding, whenever the layout lacks any
    // required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
