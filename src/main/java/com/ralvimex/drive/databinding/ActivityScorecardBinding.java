/*
 * Gives typed access to the scorecard screen layout. inflate builds the activity_scorecard tree
 * and hands its root to bind, which looks up every required descendant in a fixed order. Four of
 * those descendants are included layouts: bind wraps each in its own nested binding class before
 * moving on, so this object exposes them as bindings rather than raw views. The constructor
 * receives every looked-up view but keeps only part of them as public fields, and the rest serve
 * only to confirm that the layout contains them. A missing ID aborts binding with a
 * NullPointerException that names the resource.
 */
package com.ralvimex.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.views.RoundedImageView;

public final class ActivityScorecardBinding {
  /**
   * Root of the tree. bind casts it to ConstraintLayout, and getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Text view paired with progressAppCoverage in the layout. Both are looked up separately and
   * must both be present for bind to succeed.
   */
  @NonNull
  public final TextView appCoveragePercent;

  /**
   * A binding object rather than a view: bind wraps the audit_layout root in
   * AuditComplianceLayoutBinding, so its children are reached through that binding.
   */
  @NonNull
  public final AuditComplianceLayoutBinding auditLayout;

  /**
   * A custom RoundedImageView. If the view found under dp_card is of another class, the typed
   * lookup raises ClassCastException instead of null.
   */
  @NonNull
  public final RoundedImageView dpCard;

  /**
   * Nested binding built from the overall_performance view, in the same way as auditLayout.
   */
  @NonNull
  public final OverallPerformanceLayoutBigBinding overallPerformance;

  /**
   * The three ProgressBar fields are separate views, each found by its own ID. Setting one has no
   * effect on the others.
   */
  @NonNull
  public final ProgressBar progressAppCoverage;

  @NonNull
  public final TextView progressPercent;

  @NonNull
  public final ProgressBar progressPerformance;

  @NonNull
  public final ProgressBar progressTrips;

  /**
   * Nested binding over the rating_rank_layout include.
   */
  @NonNull
  public final RatingRankLayoutBinding ratingRankLayout;

  /**
   * Material TabLayout found by its ID; any tabs it holds are whatever the layout or callers add,
   * as nothing here creates them.
   */
  @NonNull
  public final TabLayout tabsLayout;

  /**
   * Nested binding over the toolbar_card include, of the same RydeToolbarBinding type used by
   * other screens.
   */
  @NonNull
  public final RydeToolbarBinding toolbarCard;

  @NonNull
  public final TextView tripsCount;

  @NonNull
  public final TextView tvAppCoverageGrowth;

  @NonNull
  public final TextView tvDriverMob;

  @NonNull
  public final TextView tvDriverName;

  @NonNull
  public final TextView tvGrowth5star;

  @NonNull
  public final TextView tvGrowthPerformance;

  @NonNull
  public final TextView tvTripsOutOf;

  @NonNull
  public final TextView tvTripsPercent;

  /**
   * Private, so instances come only from bind after every argument has been checked non-null.
   * Views such as iconAppCoverage, separator, tripsIcon and tvTotalTrips are passed in but not
   * stored, so callers can reach them only by searching from getRoot.
   */
  private ActivityScorecardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appCoveragePercent, @NonNull AuditComplianceLayoutBinding auditLayout,
      @NonNull RoundedImageView dpCard, @NonNull ImageView iconAppCoverage,
      @NonNull ImageView iconPunctuality,
      @NonNull OverallPerformanceLayoutBigBinding overallPerformance,
      @NonNull ConstraintLayout performanceLayout, @NonNull RelativeLayout profileLayout,
      @NonNull ProgressBar progressAppCoverage, @NonNull TextView progressPercent,
      @NonNull ProgressBar progressPerformance, @NonNull ProgressBar progressTrips,
      @NonNull RatingRankLayoutBinding ratingRankLayout, @NonNull View separator,
      @NonNull TabLayout tabsLayout, @NonNull RydeToolbarBinding toolbarCard,
      @NonNull TextView tripsCount, @NonNull ImageView tripsIcon,
      @NonNull ConstraintLayout tripsPerformance, @NonNull TextView tvAppCoverage,
      @NonNull TextView tvAppCoverageGrowth, @NonNull TextView tvDriverMob,
      @NonNull TextView tvDriverName, @NonNull TextView tvGrowth5star,
      @NonNull TextView tvGrowthPerformance, @NonNull TextView tvPerformance,
      @NonNull TextView tvTotalTrips, @NonNull TextView tvTripsOutOf,
      @NonNull TextView tvTripsPercent, @NonNull TextView tvTripsStar) {
    this.rootView = rootView;
    this.appCoveragePercent = appCoveragePercent;
    this.auditLayout = auditLayout;
    this.dpCard = dpCard;
    this.overallPerformance = overallPerformance;
    this.progressAppCoverage = progressAppCoverage;
    this.progressPercent = progressPercent;
    this.progressPerformance = progressPerformance;
    this.progressTrips = progressTrips;
    this.ratingRankLayout = ratingRankLayout;
    this.tabsLayout = tabsLayout;
    this.toolbarCard = toolbarCard;
    this.tripsCount = tripsCount;
    this.tvAppCoverageGrowth = tvAppCoverageGrowth;
    this.tvDriverMob = tvDriverMob;
    this.tvDriverName = tvDriverName;
    this.tvGrowth5star = tvGrowth5star;
    this.tvGrowthPerformance = tvGrowthPerformance;
    this.tvTripsOutOf = tvTripsOutOf;
    this.tvTripsPercent = tvTripsPercent;
  }

  /**
   * Returns the same ConstraintLayout that bind received.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root is inflated without container layout params and is not
   * attached.
   */
  @NonNull
  public static ActivityScorecardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the parent only supplies layout params, then adds the root itself when
   * attachToParent is true. In that case parent has to be non-null for addView to be called. bind
   * runs after attaching, so a missing view is still reported after the tree has joined the
   * parent.
   */
  @NonNull
  public static ActivityScorecardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scorecard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root from any source. It must be a ConstraintLayout, or the cast in the final return
   * throws ClassCastException; that cast runs only after every lookup has passed.
   */
  @NonNull
  public static ActivityScorecardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break from this labeled block skips the return and reaches the throw with id set to the
    // last ID tried. For example, if app_coverage_percent and audit_layout are found but dp_card
    // is not, id equals R.id.dp_card at the break, and the message names that entry.
    missingId: {
      id = R.id.app_coverage_percent;
      // findChildViewById searches below the root, not the root itself, and yields null when no
      // descendant has the ID.
      TextView appCoveragePercent = ViewBindings.findChildViewById(rootView, id);
      if (appCoveragePercent == null) {
        break missingId;
      }

      id = R.id.audit_layout;
      // Include roots are fetched as plain View, because their concrete class is decided by the
      // included layout and only the nested binding needs it.
      View auditLayout = ViewBindings.findChildViewById(rootView, id);
      if (auditLayout == null) {
        break missingId;
      }
      // The nested bind runs at once, before the next lookup. Any exception it raises therefore
      // propagates before later IDs in this method are checked.
      AuditComplianceLayoutBinding binding_auditLayout = AuditComplianceLayoutBinding.bind(auditLayout);

      id = R.id.dp_card;
      RoundedImageView dpCard = ViewBindings.findChildViewById(rootView, id);
      if (dpCard == null) {
        break missingId;
      }

      id = R.id.icon_app_coverage;
      ImageView iconAppCoverage = ViewBindings.findChildViewById(rootView, id);
      if (iconAppCoverage == null) {
        break missingId;
      }

      id = R.id.icon_punctuality;
      ImageView iconPunctuality = ViewBindings.findChildViewById(rootView, id);
      if (iconPunctuality == null) {
        break missingId;
      }

      id = R.id.overall_performance;
      View overallPerformance = ViewBindings.findChildViewById(rootView, id);
      if (overallPerformance == null) {
        break missingId;
      }
      // Built the same way as binding_auditLayout; a failure inside the included layout stops
      // binding at this point.
      OverallPerformanceLayoutBigBinding binding_overallPerformance = OverallPerformanceLayoutBigBinding.bind(overallPerformance);

      id = R.id.performance_layout;
      ConstraintLayout performanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (performanceLayout == null) {
        break missingId;
      }

      id = R.id.profile_layout;
      RelativeLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.progress_app_coverage;
      ProgressBar progressAppCoverage = ViewBindings.findChildViewById(rootView, id);
      if (progressAppCoverage == null) {
        break missingId;
      }

      id = R.id.progress_percent;
      TextView progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      id = R.id.progress_performance;
      ProgressBar progressPerformance = ViewBindings.findChildViewById(rootView, id);
      if (progressPerformance == null) {
        break missingId;
      }

      id = R.id.progress_trips;
      ProgressBar progressTrips = ViewBindings.findChildViewById(rootView, id);
      if (progressTrips == null) {
        break missingId;
      }

      id = R.id.rating_rank_layout;
      View ratingRankLayout = ViewBindings.findChildViewById(rootView, id);
      if (ratingRankLayout == null) {
        break missingId;
      }
      // Nested binding for the rating and rank include, created before separator is looked up.
      RatingRankLayoutBinding binding_ratingRankLayout = RatingRankLayoutBinding.bind(ratingRankLayout);

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tabs_layout;
      TabLayout tabsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabsLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_card;
      View toolbarCard = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCard == null) {
        break missingId;
      }
      // Wraps the toolbar include, again before the remaining lookups run.
      RydeToolbarBinding binding_toolbarCard = RydeToolbarBinding.bind(toolbarCard);

      id = R.id.trips_count;
      TextView tripsCount = ViewBindings.findChildViewById(rootView, id);
      if (tripsCount == null) {
        break missingId;
      }

      id = R.id.trips_icon;
      ImageView tripsIcon = ViewBindings.findChildViewById(rootView, id);
      if (tripsIcon == null) {
        break missingId;
      }

      id = R.id.trips_performance;
      ConstraintLayout tripsPerformance = ViewBindings.findChildViewById(rootView, id);
      if (tripsPerformance == null) {
        break missingId;
      }

      id = R.id.tv_app_coverage;
      TextView tvAppCoverage = ViewBindings.findChildViewById(rootView, id);
      if (tvAppCoverage == null) {
        break missingId;
      }

      id = R.id.tv_app_coverage_growth;
      TextView tvAppCoverageGrowth = ViewBindings.findChildViewById(rootView, id);
      if (tvAppCoverageGrowth == null) {
        break missingId;
      }

      id = R.id.tv_driver_mob;
      TextView tvDriverMob = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverMob == null) {
        break missingId;
      }

      id = R.id.tv_driver_name;
      TextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      id = R.id.tv_growth_5star;
      TextView tvGrowth5star = ViewBindings.findChildViewById(rootView, id);
      if (tvGrowth5star == null) {
        break missingId;
      }

      id = R.id.tv_growth_performance;
      TextView tvGrowthPerformance = ViewBindings.findChildViewById(rootView, id);
      if (tvGrowthPerformance == null) {
        break missingId;
      }

      id = R.id.tv_performance;
      TextView tvPerformance = ViewBindings.findChildViewById(rootView, id);
      if (tvPerformance == null) {
        break missingId;
      }

      id = R.id.tv_total_trips;
      TextView tvTotalTrips = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTrips == null) {
        break missingId;
      }

      id = R.id.tv_trips_out_of;
      TextView tvTripsOutOf = ViewBindings.findChildViewById(rootView, id);
      if (tvTripsOutOf == null) {
        break missingId;
      }

      id = R.id.tv_trips_percent;
      TextView tvTripsPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvTripsPercent == null) {
        break missingId;
      }

      id = R.id.tv_trips_star;
      TextView tvTripsStar = ViewBindings.findChildViewById(rootView, id);
      if (tvTripsStar == null) {
        break missingId;
      }

      // Reached only when every lookup and nested bind above has succeeded, so no constructor
      // argument is null.
      return new ActivityScorecardBinding((ConstraintLayout) rootView, appCoveragePercent,
          binding_auditLayout, dpCard, iconAppCoverage, iconPunctuality, binding_overallPerformance,
          performanceLayout, profileLayout, progressAppCoverage, progressPercent,
          progressPerformance, progressTrips, binding_ratingRankLayout, separator, tabsLayout,
          binding_toolbarCard, tripsCount, tripsIcon, tripsPerformance, tvAppCoverage,
          tvAppCoverageGrowth, tvDriverMob, tvDriverName, tvGrowth5star, tvGrowthPerformance,
          tvPerformance, tvTotalTrips, tvTripsOutOf, tvTripsPercent, tvTripsStar);
    }
    // getResourceName converts the failing numeric ID into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so a caller never holds a partly bound scorecard.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
