/*
 * Gives typed access to the YouTube player screen layout. inflate builds the
 * activity_youtube_player tree and hands its root to bind, which looks up each required descendant
 * in order. The toolbar include is wrapped in its own RydeToolbarBinding. Binding stops at the
 * first missing ID with a NullPointerException naming it, and only some of the found views are
 * kept as public fields.
 */
package com.ralvimex.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.lorralin.rydecaptain.R;

public final class ActivityYoutubePlayerBinding {
  /**
   * Root of the tree. bind casts it to ConstraintLayout, and getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout acknowledgeLayout;

  @NonNull
  public final CardView cardSuccessful;

  @NonNull
  public final CheckBox checkboxAcknowledge;

  /**
   * A nested binding, not a view: its children are reached through the RydeToolbarBinding built in
   * bind.
   */
  @NonNull
  public final RydeToolbarBinding toolbar;

  @NonNull
  public final TextView tvSubmitAcknowledge;

  /**
   * Player view from the android-youtube-player library. This class only locates it; any player
   * setup is left to callers.
   */
  @NonNull
  public final YouTubePlayerView youtubePlayerView;

  /**
   * Private, so instances come only from bind after every argument has been checked non-null.
   * ivSuccessful, separatorAcknowledge, tvIAcknowledge, tvSuccessfullyCompleted and
   * tvTextAcknowledge are passed in but not stored.
   */
  private ActivityYoutubePlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout acknowledgeLayout, @NonNull CardView cardSuccessful,
      @NonNull CheckBox checkboxAcknowledge, @NonNull ImageView ivSuccessful,
      @NonNull View separatorAcknowledge, @NonNull RydeToolbarBinding toolbar,
      @NonNull TextView tvIAcknowledge, @NonNull TextView tvSubmitAcknowledge,
      @NonNull TextView tvSuccessfullyCompleted, @NonNull TextView tvTextAcknowledge,
      @NonNull YouTubePlayerView youtubePlayerView) {
    this.rootView = rootView;
    this.acknowledgeLayout = acknowledgeLayout;
    this.cardSuccessful = cardSuccessful;
    this.checkboxAcknowledge = checkboxAcknowledge;
    this.toolbar = toolbar;
    this.tvSubmitAcknowledge = tvSubmitAcknowledge;
    this.youtubePlayerView = youtubePlayerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root is inflated without container layout params and is left
   * detached.
   */
  @NonNull
  public static ActivityYoutubePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the parent only supplies layout params, then adds the root when
   * attachToParent is true. parent then has to be non-null for addView to be called. bind runs
   * after attaching.
   */
  @NonNull
  public static ActivityYoutubePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_youtube_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works for any root; it must be a ConstraintLayout, or the cast in the final return throws
   * ClassCastException once every lookup has passed.
   */
  @NonNull
  public static ActivityYoutubePlayerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break jumps past the return to the throw with id holding the failing ID. For example, if
    // acknowledge_layout is found but card_successful is not, the message names card_successful.
    missingId: {
      id = R.id.acknowledge_layout;
      RelativeLayout acknowledgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (acknowledgeLayout == null) {
        break missingId;
      }

      id = R.id.card_successful;
      CardView cardSuccessful = ViewBindings.findChildViewById(rootView, id);
      if (cardSuccessful == null) {
        break missingId;
      }

      id = R.id.checkbox_acknowledge;
      CheckBox checkboxAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (checkboxAcknowledge == null) {
        break missingId;
      }

      id = R.id.iv_successful;
      ImageView ivSuccessful = ViewBindings.findChildViewById(rootView, id);
      if (ivSuccessful == null) {
        break missingId;
      }

      id = R.id.separator_acknowledge;
      View separatorAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (separatorAcknowledge == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar include is fetched as a plain View, since only the nested binding needs its
      // concrete class.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs before tv_i_acknowledge is looked up, so any exception it raises
      // comes before the later IDs are checked.
      RydeToolbarBinding binding_toolbar = RydeToolbarBinding.bind(toolbar);

      id = R.id.tv_i_acknowledge;
      TextView tvIAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (tvIAcknowledge == null) {
        break missingId;
      }

      id = R.id.tv_submit_acknowledge;
      TextView tvSubmitAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmitAcknowledge == null) {
        break missingId;
      }

      id = R.id.tv_successfully_completed;
      TextView tvSuccessfullyCompleted = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessfullyCompleted == null) {
        break missingId;
      }

      id = R.id.tv_text_acknowledge;
      TextView tvTextAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (tvTextAcknowledge == null) {
        break missingId;
      }

      id = R.id.youtube_player_view;
      // The typed lookup raises ClassCastException if the view under this ID is not a
      // YouTubePlayerView.
      YouTubePlayerView youtubePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (youtubePlayerView == null) {
        break missingId;
      }

      // Reached only after every lookup and the nested bind have succeeded, so all constructor
      // arguments are non-null.
      return new ActivityYoutubePlayerBinding((ConstraintLayout) rootView, acknowledgeLayout,
          cardSuccessful, checkboxAcknowledge, ivSuccessful, separatorAcknowledge, binding_toolbar,
          tvIAcknowledge, tvSubmitAcknowledge, tvSuccessfullyCompleted, tvTextAcknowledge,
          youtubePlayerView);
    }
    // getResourceName turns the failing numeric ID into its package:type/entry name so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
