package com.ralvimex.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.lorralin.rydecaptain.R;

/**
 * Fields cover the back and close buttons and the support and title texts. toolbar_lyt must exist
 * at bind time but is not kept.
 */
public final class RydeToolbarBinding {
  public final ImageView backBtn;

  public final ImageView closeBtn;

  public final TextView tvCallSupport;

  public final TextView tvToolbarTitle;

  private RydeToolbarBinding(CardView rootView, ImageView backBtn,
      ImageView closeBtn, RelativeLayout toolbarLyt,
      TextView tvCallSupport, TextView tvToolbarTitle) {
    this.backBtn = backBtn;
    this.closeBtn = closeBtn;
    this.tvCallSupport = tvCallSupport;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  /**
   * Binds the provided rootView to a new instance of RydeToolbarBinding.
   *
   * @param rootView The root view of the layout.
   * @return A new instance of RydeToolbarBinding containing references to its views.
   */
  public static RydeToolbarBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.back_btn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.toolbar_lyt;
      RelativeLayout toolbarLyt = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLyt == null) {
        break missingId;
      }

      id = R.id.tv_call_support;
      TextView tvCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvCallSupport == null) {
        break missingId;
      }

      id = R.id.tv_toolbar_title;
      TextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // Because of this cast, the toolbar layout's root must be a CardView. Every binding that
      // includes it, such as FragmentAllTrainingBinding, inherits that requirement.
      return new RydeToolbarBinding((CardView) rootView, backBtn, closeBtn, toolbarLyt,
          tvCallSupport, tvToolbarTitle);
    }
    // A missing toolbar child surfaces as this NullPointerException, raised from inside the
    // including binding's bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
