/*
 * Binds the large overall-performance layout. It treats the root as the rating container and finds
 * five required child views, exposing the marker image, the rating percent and the growth text as
 * fields. The lookups run in a fixed order, and the first missing one becomes a
 * NullPointerException that names its resource.
 */
package com.ralvimex.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorralin.rydecaptain.R;

public final class OverallPerformanceLayoutBigBinding {
  public final ImageView ivRatingMerker;

  public final TextView ratingPercent;

  public final TextView tvOverallGrowth;

  private OverallPerformanceLayoutBigBinding(ConstraintLayout rootView,
      ConstraintLayout clOverallRating, ImageView ivRating,
      ImageView ivRatingMerker, ImageView ivRatingSemicircle,
      TextView ratingPercent, TextView tvOverallGrowth,
      TextView tvOverallScore) {
    this.ivRatingMerker = ivRatingMerker;
    this.ratingPercent = ratingPercent;
    this.tvOverallGrowth = tvOverallGrowth;
  }

  public static OverallPerformanceLayoutBigBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root itself serves as the rating container, so no lookup is made for it. This cast
      // runs before any check, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any view id is checked.
      ConstraintLayout clOverallRating = (ConstraintLayout) rootView;

      // Lookups go iv_rating, iv_rating_merker, iv_rating_semicircle, rating_percent,
      // tv_overall_growth, tv_overall_score. If iv_rating_merker and tv_overall_score are both
      // missing, only iv_rating_merker is reported.
      id = R.id.iv_rating;
      ImageView ivRating = ViewBindings.findChildViewById(rootView, id);
      if (ivRating == null) {
        break missingId;
      }

      id = R.id.iv_rating_merker;
      ImageView ivRatingMerker = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingMerker == null) {
        break missingId;
      }

      id = R.id.iv_rating_semicircle;
      ImageView ivRatingSemicircle = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingSemicircle == null) {
        break missingId;
      }

      id = R.id.rating_percent;
      TextView ratingPercent = ViewBindings.findChildViewById(rootView, id);
      if (ratingPercent == null) {
        break missingId;
      }

      id = R.id.tv_overall_growth;
      TextView tvOverallGrowth = ViewBindings.findChildViewById(rootView, id);
      if (tvOverallGrowth == null) {
        break missingId;
      }

      id = R.id.tv_overall_score;
      TextView tvOverallScore = ViewBindings.findChildViewById(rootView, id);
      if (tvOverallScore == null) {
        break missingId;
      }

      // Reached only after all five lookups succeeded. The same root is passed twice, once as the
      // root and once as the container.
      return new OverallPerformanceLayoutBigBinding((ConstraintLayout) rootView, clOverallRating,
          ivRating, ivRatingMerker, ivRatingSemicircle, ratingPercent, tvOverallGrowth,
          tvOverallScore);
    }
    // Resolves the failing id stored before the break into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
