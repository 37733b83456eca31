/*
 * Gives typed access to the home page layout. inflate builds the view tree from the
 * activity_home_page resource and passes its root to bind. bind then looks up each required
 * descendant by ID and throws if any is absent. Only the root and the training bottom-sheet card
 * are kept as fields, so the other lookups serve as a presence check on the layout at bind time.
 * Use inflate for a new tree, or bind directly for a root that was inflated elsewhere.
 */
package com.ralvimex.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.views.SwitchButton;

public final class ActivityHomePageBinding {
  /**
   * Top of the bound tree. bind casts it to CoordinatorLayout, and getRoot returns it unchanged;
   * it is set once and is never null after construction.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The one descendant exposed to callers. bind has already confirmed it exists under the root
   * before any instance is created.
   */
  @NonNull
  public final CardView trainingBottomsheet;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null. Just rootView and trainingBottomsheet are stored; the other references are not kept
   * past this call.
   */
  private ActivityHomePageBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView actionHome,
      @NonNull TextView actionMygosafe, @NonNull TextView actionMyjobs,
      @NonNull TextView actionProfile, @NonNull TextView actionScoreboard,
      @NonNull TextView actionTraining, @NonNull LinearLayout dutySwitch,
      @NonNull FrameLayout frame, @NonNull RelativeLayout homepage,
      @NonNull HorizontalScrollView hsBottomnavigation, @NonNull ImageView imgCallcustomercare,
      @NonNull LinearLayout llBottomnavigation, @NonNull RelativeLayout rlTopLayout,
      @NonNull SwitchButton switchButton, @NonNull TextView textDutytype,
      @NonNull CardView trainingBottomsheet, @NonNull TextView txtDriverprofile,
      @NonNull View viewBottomlayout, @NonNull View viewToplayout) {
    this.rootView = rootView;
    this.trainingBottomsheet = trainingBottomsheet;
  }

  /**
   * Returns the exact view object that bind received, not a copy or a wrapper.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root gets no layout params from a container and is left detached
   * for the caller to attach.
   */
  @NonNull
  public static ActivityHomePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the parent only supplies layout params, then adds the root
   * by hand when asked. parent must be non-null when attachToParent is true, or addView cannot be
   * called on it. Binding runs after attaching, so a missing view is reported even though the tree
   * is already inside the parent.
   */
  @NonNull
  public static ActivityHomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root, including one inflated elsewhere. The root must be a CoordinatorLayout, or
   * the cast before construction throws ClassCastException; that cast runs only after every lookup
   * succeeds.
   */
  @NonNull
  public static ActivityHomePageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Breaking out of this labeled block skips the return and lands on the throw, with id still
    // holding the ID whose lookup failed. For example, if action_home is found but action_mygosafe
    // is not, id equals R.id.action_mygosafe when the break runs.
    missingId: {
      id = R.id.action_home;
      // findChildViewById searches the root's descendants, not the root itself. It returns null,
      // rather than throwing, when nothing matches.
      TextView actionHome = ViewBindings.findChildViewById(rootView, id);
      if (actionHome == null) {
        break missingId;
      }

      id = R.id.action_mygosafe;
      TextView actionMygosafe = ViewBindings.findChildViewById(rootView, id);
      if (actionMygosafe == null) {
        break missingId;
      }

      id = R.id.action_myjobs;
      TextView actionMyjobs = ViewBindings.findChildViewById(rootView, id);
      if (actionMyjobs == null) {
        break missingId;
      }

      id = R.id.action_profile;
      TextView actionProfile = ViewBindings.findChildViewById(rootView, id);
      if (actionProfile == null) {
        break missingId;
      }

      id = R.id.action_scoreboard;
      TextView actionScoreboard = ViewBindings.findChildViewById(rootView, id);
      if (actionScoreboard == null) {
        break missingId;
      }

      id = R.id.action_training;
      TextView actionTraining = ViewBindings.findChildViewById(rootView, id);
      if (actionTraining == null) {
        break missingId;
      }

      id = R.id.dutySwitch;
      LinearLayout dutySwitch = ViewBindings.findChildViewById(rootView, id);
      if (dutySwitch == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.homepage;
      RelativeLayout homepage = ViewBindings.findChildViewById(rootView, id);
      if (homepage == null) {
        break missingId;
      }

      id = R.id.hs_bottomnavigation;
      HorizontalScrollView hsBottomnavigation = ViewBindings.findChildViewById(rootView, id);
      if (hsBottomnavigation == null) {
        break missingId;
      }

      id = R.id.img_callcustomercare;
      ImageView imgCallcustomercare = ViewBindings.findChildViewById(rootView, id);
      if (imgCallcustomercare == null) {
        break missingId;
      }

      id = R.id.ll_bottomnavigation;
      LinearLayout llBottomnavigation = ViewBindings.findChildViewById(rootView, id);
      if (llBottomnavigation == null) {
        break missingId;
      }

      id = R.id.rl_topLayout;
      RelativeLayout rlTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlTopLayout == null) {
        break missingId;
      }

      id = R.id.switch_button;
      // The generic lookup takes its type from the assignment. A view with this ID that is not a
      // SwitchButton therefore raises ClassCastException here instead of producing null.
      SwitchButton switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.text_dutytype;
      TextView textDutytype = ViewBindings.findChildViewById(rootView, id);
      if (textDutytype == null) {
        break missingId;
      }

      id = R.id.training_bottomsheet;
      CardView trainingBottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (trainingBottomsheet == null) {
        break missingId;
      }

      id = R.id.txt_driverprofile;
      TextView txtDriverprofile = ViewBindings.findChildViewById(rootView, id);
      if (txtDriverprofile == null) {
        break missingId;
      }

      id = R.id.view_bottomlayout;
      View viewBottomlayout = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomlayout == null) {
        break missingId;
      }

      id = R.id.view_toplayout;
      View viewToplayout = ViewBindings.findChildViewById(rootView, id);
      if (viewToplayout == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so the constructor's @NonNull
      // contract holds for every argument.
      return new ActivityHomePageBinding((CoordinatorLayout) rootView, actionHome, actionMygosafe,
          actionMyjobs, actionProfile, actionScoreboard, actionTraining, dutySwitch, frame,
          homepage, hsBottomnavigation, imgCallcustomercare, llBottomnavigation, rlTopLayout,
          switchButton, textDutytype, trainingBottomsheet, txtDriverprofile, viewBottomlayout,
          viewToplayout);
    }
    // getResourceName turns the numeric ID into its package:type/entry form so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers never receive a
    // partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
