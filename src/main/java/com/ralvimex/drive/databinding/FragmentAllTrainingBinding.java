/*
 * Builds the all-training screen binding, either by inflating its layout or by binding an existing
 * root, and resolves the empty-state text, progress bar, list and nested toolbar. inflate always
 * ends in bind, so both paths run the same required-view checks. The toolbar's own children are
 * checked by RydeToolbarBinding.bind.
 */
package com.ralvimex.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorralin.rydecaptain.R;

public final class FragmentAllTrainingBinding {
  /**
   * Kept so that getRoot returns the same view that bind received or inflate created.
   */
  private final ConstraintLayout rootView;

  public final TextView noTrainingText;

  public final ProgressBar progressBar;

  public final RecyclerView rvTraining;

  public final RydeToolbarBinding toolbar;

  private FragmentAllTrainingBinding(ConstraintLayout rootView,
      TextView noTrainingText, ProgressBar progressBar,
      RecyclerView rvTraining, RydeToolbarBinding toolbar) {
    this.rootView = rootView;
    this.noTrainingText = noTrainingText;
    this.progressBar = progressBar;
    this.rvTraining = rvTraining;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentAllTrainingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout params without adding the
    // view. It is added on the next line only when asked, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_all_training, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentAllTrainingBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks run in this order, so with both progressBar and rv_training missing the message
      // names progressBar.
      id = R.id.noTrainingText;
      TextView noTrainingText = ViewBindings.findChildViewById(rootView, id);
      if (noTrainingText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_training;
      RecyclerView rvTraining = ViewBindings.findChildViewById(rootView, id);
      if (rvTraining == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View and handed to RydeToolbarBinding.bind, which casts it to CardView
      // and checks its children. A failure there throws from within this block and reports the
      // toolbar child's id, not this one.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      RydeToolbarBinding binding_toolbar = RydeToolbarBinding.bind(toolbar);

      return new FragmentAllTrainingBinding((ConstraintLayout) rootView, noTrainingText,
          progressBar, rvTraining, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
