/*
 * Binds the measure screen layout, whose root is a CoordinatorLayout, and exposes its twenty-four
 * required children as typed final fields. The inflate overloads build the tree detached, add it
 * to a parent only on request, and pass the root to bind. bind resolves the children one by one in
 * field order. The first id that yields null ends the search and is named in a
 * NullPointerException. On success the private constructor stores every reference, and getRoot
 * hands back the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.myprogress.features.measures.biometric.BiometricChartView;
import com.solnotor.lorlalia.myprogress.features.measures.biometric.IdealRangeLegendView;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityMeasureBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout, unlike the LinearLayout roots of the other bindings, because bind
   * casts the given root to that class; any other root type fails with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Bound first, so this lookup starts the fixed order that decides which id a failure reports.
   */
  @NonNull
  public final BiometricChartView chartYAxis;

  @NonNull
  public final IdealRangeLegendView idealRange;

  @NonNull
  public final ImageView imageTrendArrow;

  @NonNull
  public final FrameLayout layoutCharts;

  @NonNull
  public final RelativeLayout layoutDiscover;

  @NonNull
  public final RelativeLayout layoutEmpty;

  @NonNull
  public final RelativeLayout layoutShowAll;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final RecyclerView recyclerTabs;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final TabLayout tabsInterval;

  @NonNull
  public final LorlaLiaTextView textDiscover;

  @NonNull
  public final LorlaLiaTextView textMeasureTitle;

  @NonNull
  public final LorlaLiaTextView textMeasureUnit;

  @NonNull
  public final LorlaLiaTextView textMeasureValue;

  @NonNull
  public final LorlaLiaTextView textNotRegistered;

  @NonNull
  public final LorlaLiaTextView textShowAll;

  @NonNull
  public final LorlaLiaTextView textTapToAdd;

  @NonNull
  public final LorlaLiaTextView textTrendTitle;

  @NonNull
  public final LorlaLiaTextView textTrendUnit;

  @NonNull
  public final LorlaLiaTextView textTrendValue;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPagerChart;

  /**
   * Declared as plain View, so any view class with this id satisfies the lookup, and callers get
   * no narrower type.
   */
  @NonNull
  public final View viewSeparator;

  /**
   * Reached only from bind after all twenty-four lookups succeed, so no stored field can be null.
   */
  private ActivityMeasureBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BiometricChartView chartYAxis, @NonNull IdealRangeLegendView idealRange,
      @NonNull ImageView imageTrendArrow, @NonNull FrameLayout layoutCharts,
      @NonNull RelativeLayout layoutDiscover, @NonNull RelativeLayout layoutEmpty,
      @NonNull RelativeLayout layoutShowAll, @NonNull SwipeRefreshLayout layoutSwipeRefresh,
      @NonNull RecyclerView recyclerTabs, @NonNull ScrollView scrollContent,
      @NonNull TabLayout tabsInterval, @NonNull LorlaLiaTextView textDiscover,
      @NonNull LorlaLiaTextView textMeasureTitle, @NonNull LorlaLiaTextView textMeasureUnit,
      @NonNull LorlaLiaTextView textMeasureValue, @NonNull LorlaLiaTextView textNotRegistered,
      @NonNull LorlaLiaTextView textShowAll, @NonNull LorlaLiaTextView textTapToAdd,
      @NonNull LorlaLiaTextView textTrendTitle, @NonNull LorlaLiaTextView textTrendUnit,
      @NonNull LorlaLiaTextView textTrendValue, @NonNull Toolbar toolbar,
      @NonNull ViewPager viewPagerChart, @NonNull View viewSeparator) {
    this.rootView = rootView;
    this.chartYAxis = chartYAxis;
    this.idealRange = idealRange;
    this.imageTrendArrow = imageTrendArrow;
    this.layoutCharts = layoutCharts;
    this.layoutDiscover = layoutDiscover;
    this.layoutEmpty = layoutEmpty;
    this.layoutShowAll = layoutShowAll;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.recyclerTabs = recyclerTabs;
    this.scrollContent = scrollContent;
    this.tabsInterval = tabsInterval;
    this.textDiscover = textDiscover;
    this.textMeasureTitle = textMeasureTitle;
    this.textMeasureUnit = textMeasureUnit;
    this.textMeasureValue = textMeasureValue;
    this.textNotRegistered = textNotRegistered;
    this.textShowAll = textShowAll;
    this.textTapToAdd = textTapToAdd;
    this.textTrendTitle = textTrendTitle;
    this.textTrendUnit = textTrendUnit;
    this.textTrendValue = textTrendValue;
    this.toolbar = toolbar;
    this.viewPagerChart = viewPagerChart;
    this.viewSeparator = viewSeparator;
  }

  /**
   * Returns the root exactly as bind received it, keeping its CoordinatorLayout type.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeasureBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the returned root outside any view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeasureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater use the parent for layout
    // params yet still return the inflated root, which bind needs; with attach true it would
    // return the parent instead.
    View root = inflater.inflate(R.layout.activity_measure, parent, false);
    // Manual attach: a true flag with a null parent throws NullPointerException from addView
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already-inflated root, not only one from inflate, as long as it is a
   * CoordinatorLayout holding every required id; each call returns a new binding and keeps nothing
   * between calls.
   */
  @NonNull
  public static ActivityMeasureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if the first eleven lookups succeed and textDiscover is missing, id holds
    // R.id.textDiscover at the break, the remaining twelve lookups never run, and the message
    // names textDiscover's resource.
    missingId: {
      id = R.id.chartYAxis;
      // The generic lookup infers its return type from the assignment, so a view with this id but
      // of another class throws ClassCastException here instead of breaking to the error path.
      BiometricChartView chartYAxis = ViewBindings.findChildViewById(rootView, id);
      if (chartYAxis == null) {
        break missingId;
      }

      id = R.id.idealRange;
      IdealRangeLegendView idealRange = ViewBindings.findChildViewById(rootView, id);
      if (idealRange == null) {
        break missingId;
      }

      id = R.id.imageTrendArrow;
      ImageView imageTrendArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageTrendArrow == null) {
        break missingId;
      }

      id = R.id.layoutCharts;
      FrameLayout layoutCharts = ViewBindings.findChildViewById(rootView, id);
      if (layoutCharts == null) {
        break missingId;
      }

      id = R.id.layoutDiscover;
      RelativeLayout layoutDiscover = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscover == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      RelativeLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layoutShowAll;
      RelativeLayout layoutShowAll = ViewBindings.findChildViewById(rootView, id);
      if (layoutShowAll == null) {
        break missingId;
      }

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerTabs;
      RecyclerView recyclerTabs = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTabs == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tabsInterval;
      TabLayout tabsInterval = ViewBindings.findChildViewById(rootView, id);
      if (tabsInterval == null) {
        break missingId;
      }

      id = R.id.textDiscover;
      LorlaLiaTextView textDiscover = ViewBindings.findChildViewById(rootView, id);
      if (textDiscover == null) {
        break missingId;
      }

      id = R.id.textMeasureTitle;
      LorlaLiaTextView textMeasureTitle = ViewBindings.findChildViewById(rootView, id);
      if (textMeasureTitle == null) {
        break missingId;
      }

      id = R.id.textMeasureUnit;
      LorlaLiaTextView textMeasureUnit = ViewBindings.findChildViewById(rootView, id);
      if (textMeasureUnit == null) {
        break missingId;
      }

      id = R.id.textMeasureValue;
      LorlaLiaTextView textMeasureValue = ViewBindings.findChildViewById(rootView, id);
      if (textMeasureValue == null) {
        break missingId;
      }

      id = R.id.textNotRegistered;
      LorlaLiaTextView textNotRegistered = ViewBindings.findChildViewById(rootView, id);
      if (textNotRegistered == null) {
        break missingId;
      }

      id = R.id.textShowAll;
      LorlaLiaTextView textShowAll = ViewBindings.findChildViewById(rootView, id);
      if (textShowAll == null) {
        break missingId;
      }

      id = R.id.textTapToAdd;
      LorlaLiaTextView textTapToAdd = ViewBindings.findChildViewById(rootView, id);
      if (textTapToAdd == null) {
        break missingId;
      }

      id = R.id.textTrendTitle;
      LorlaLiaTextView textTrendTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTrendTitle == null) {
        break missingId;
      }

      id = R.id.textTrendUnit;
      LorlaLiaTextView textTrendUnit = ViewBindings.findChildViewById(rootView, id);
      if (textTrendUnit == null) {
        break missingId;
      }

      id = R.id.textTrendValue;
      LorlaLiaTextView textTrendValue = ViewBindings.findChildViewById(rootView, id);
      if (textTrendValue == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // An androidx ViewPager; if the id resolves to a different class, this fails with a cast
      // error like the other lookups.
      id = R.id.viewPagerChart;
      ViewPager viewPagerChart = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerChart == null) {
        break missingId;
      }

      // Checked last, so a missing separator is reported only when every other child is present.
      id = R.id.viewSeparator;
      View viewSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparator == null) {
        break missingId;
      }

      // Argument order follows the constructor exactly; many neighbouring parameters are text
      // views of one type, so a swap would compile and bind the wrong view to a field.
      return new ActivityMeasureBinding((CoordinatorLayout) rootView, chartYAxis, idealRange,
          imageTrendArrow, layoutCharts, layoutDiscover, layoutEmpty, layoutShowAll,
          layoutSwipeRefresh, recyclerTabs, scrollContent, tabsInterval, textDiscover,
          textMeasureTitle, textMeasureUnit, textMeasureValue, textNotRegistered, textShowAll,
          textTapToAdd, textTrendTitle, textTrendUnit, textTrendValue, toolbar, viewPagerChart,
          viewSeparator);
    }
    // getResourceName gives the package, type and entry of the id, which makes the exception
    // readable; it runs only on the break path, where id is the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
