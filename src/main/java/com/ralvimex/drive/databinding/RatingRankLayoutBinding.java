/*
 * Binds the rating-and-rank layout by finding six required text views under the root. It keeps the
 * rank and rating values and their percent labels as fields. The first view found missing, in
 * declaration order, becomes a NullPointerException that names its resource. There is no inflate
 * path here, so the caller supplies a root that is already inflated.
 */
package com.ralvimex.drive.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorralin.rydecaptain.R;

public final class RatingRankLayoutBinding {
  public final TextView tvRankPercent;

  public final TextView tvRankValue;

  public final TextView tvRatingPercent;

  public final TextView tvRatingValue;

  private RatingRankLayoutBinding(ConstraintLayout rootView, TextView tvMyRank,
      TextView tvMyRating, TextView tvRankPercent, TextView tvRankValue,
      TextView tvRatingPercent, TextView tvRatingValue) {
    this.tvRankPercent = tvRankPercent;
    this.tvRankValue = tvRankValue;
    this.tvRatingPercent = tvRatingPercent;
    this.tvRatingValue = tvRatingValue;
  }

  /**
   * Checks run tv_my_rank, tv_my_rating, tv_rank_percent, tv_rank_value, tv_rating_percent,
   * tv_rating_value. With tv_rank_value and tv_rating_value both missing, the message names
   * tv_rank_value.
   */
  public static RatingRankLayoutBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tv_my_rank;
      TextView tvMyRank = ViewBindings.findChildViewById(rootView, id);
      if (tvMyRank == null) {
        break missingId;
      }

      id = R.id.tv_my_rating;
      TextView tvMyRating = ViewBindings.findChildViewById(rootView, id);
      if (tvMyRating == null) {
        break missingId;
      }

      id = R.id.tv_rank_percent;
      TextView tvRankPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvRankPercent == null) {
        break missingId;
      }

      id = R.id.tv_rank_value;
      TextView tvRankValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRankValue == null) {
        break missingId;
      }

      id = R.id.tv_rating_percent;
      TextView tvRatingPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingPercent == null) {
        break missingId;
      }

      id = R.id.tv_rating_value;
      TextView tvRatingValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingValue == null) {
        break missingId;
      }

      // Only reached when all six lookups returned a view. The cast requires the root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new RatingRankLayoutBinding((ConstraintLayout) rootView, tvMyRank, tvMyRating,
          tvRankPercent, tvRankValue, tvRatingPercent, tvRatingValue);
    }
    // id still holds the failing lookup's id here, because each check assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
