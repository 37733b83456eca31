/*
 * Binds an already inflated audit layout by finding its required child views by id, and keeps six
 * of them as final fields: the two progress bars, their percent labels and the two growth labels.
 * bind is the only way to get an instance, so one exists only after every required view was found.
 * The first missing view stops the lookups and becomes a NullPointerException that names that
 * view's resource.
 */
package com.ralvimex.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorralin.rydecaptain.R;

public final class AuditComplianceLayoutBinding {
  public final ProgressBar progressAuditCompliance;

  public final ProgressBar progressAuditCoverage;

  public final TextView progressPercentAuditCompliance;

  public final TextView progressPercentAuditCoverage;

  public final TextView tvGrowthAuditCompliance;

  public final TextView tvGrowthAuditCoverage;

  /**
   * Copies only the six views that have fields. bind still passes the root and the other views,
   * after it has checked that each one exists.
   */
  private AuditComplianceLayoutBinding(ConstraintLayout rootView,
      ImageView iconAudit, ProgressBar progressAuditCompliance,
      ProgressBar progressAuditCoverage,
      TextView progressPercentAuditCompliance,
      TextView progressPercentAuditCoverage, TextView tvAuditCompliance,
      TextView tvAuditCoverage, TextView tvGrowthAuditCompliance,
      TextView tvGrowthAuditCoverage) {
    this.progressAuditCompliance = progressAuditCompliance;
    this.progressAuditCoverage = progressAuditCoverage;
    this.progressPercentAuditCompliance = progressPercentAuditCompliance;
    this.progressPercentAuditCoverage = progressPercentAuditCoverage;
    this.tvGrowthAuditCompliance = tvGrowthAuditCompliance;
    this.tvGrowthAuditCoverage = tvGrowthAuditCoverage;
  }

  /**
   * Each lookup searches rootView's descendants for one id, from icon_audit through
   * tv_growth_audit_coverage. This order decides which id is reported when several are missing: if
   * progress_audit_coverage and tv_audit_coverage are both absent, the message names
   * progress_audit_coverage, because its check runs first.
   */
  public static AuditComplianceLayoutBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that failed.
      id = R.id.icon_audit;
      ImageView iconAudit = ViewBindings.findChildViewById(rootView, id);
      if (iconAudit == null) {
        break missingId;
      }

      id = R.id.progress_audit_compliance;
      ProgressBar progressAuditCompliance = ViewBindings.findChildViewById(rootView, id);
      if (progressAuditCompliance == null) {
        break missingId;
      }

      id = R.id.progress_audit_coverage;
      ProgressBar progressAuditCoverage = ViewBindings.findChildViewById(rootView, id);
      if (progressAuditCoverage == null) {
        break missingId;
      }

      id = R.id.progress_percent_audit_compliance;
      TextView progressPercentAuditCompliance = ViewBindings.findChildViewById(rootView, id);
      if (progressPercentAuditCompliance == null) {
        break missingId;
      }

      id = R.id.progress_percent_audit_coverage;
      TextView progressPercentAuditCoverage = ViewBindings.findChildViewById(rootView, id);
      if (progressPercentAuditCoverage == null) {
        break missingId;
      }

      id = R.id.tv_audit_compliance;
      TextView tvAuditCompliance = ViewBindings.findChildViewById(rootView, id);
      if (tvAuditCompliance == null) {
        break missingId;
      }

      id = R.id.tv_audit_coverage;
      TextView tvAuditCoverage = ViewBindings.findChildViewById(rootView, id);
      if (tvAuditCoverage == null) {
        break missingId;
      }

      id = R.id.tv_growth_audit_compliance;
      TextView tvGrowthAuditCompliance = ViewBindings.findChildViewById(rootView, id);
      if (tvGrowthAuditCompliance == null) {
        break missingId;
      }

      id = R.id.tv_growth_audit_coverage;
      TextView tvGrowthAuditCoverage = ViewBindings.findChildViewById(rootView, id);
      if (tvGrowthAuditCoverage == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast requires the root itself to be a
      // ConstraintLayout, or a ClassCastException is thrown instead of the missing-view error.
      return new AuditComplianceLayoutBinding((ConstraintLayout) rootView, iconAudit,
          progressAuditCompliance, progressAuditCoverage, progressPercentAuditCompliance,
          progressPercentAuditCoverage, tvAuditCompliance, tvAuditCoverage,
          tvGrowthAuditCompliance, tvGrowthAuditCoverage);
    }
    // Turns the numeric id into its resource name so the message identifies the view, e.g.
    // <package>:id/tv_growth_audit_coverage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
