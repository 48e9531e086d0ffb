/*
 * Bar that shows the display name of the current server, hides itself when there is none and
 * reports taps through StatusBarListener. updateServer stores the server and chooses between
 * showing and hiding; with animation it slides the bar down by its own height and sets it GONE
 * when the slide ends. Tapping the bar reports the server id and the deactivate button reports
 * onDeactivate; both do nothing without a listener.
 */
package com.welvetix.dns.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvetix.dns.application.ServerDto;
import com.welvetix.dns.free.R;

import java.util.UUID;

public class StatusBar extends RelativeLayout {
  @BindView(R.id.display_name_text_view) TextView mDisplayNameTextView;

  private ServerDto server;
  private StatusBarListener listener;

  public StatusBar(Context context) {
    this(context, null);
  }

  public StatusBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.widget_status_bar, this, true);
    // Binding must follow the inflation, since the bound views are looked up among the children
    // just added to this layout.
    ButterKnife.bind(this);

    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored while no server is set, such as after the bar was hidden.
        if (listener != null && server != null) {
          listener.onServerSelected(server.id);
        }
      }
    });
  }

  private void show() {
    setVisibility(View.VISIBLE);
    // Cancels a slide that hideAnimated started, without its end hiding the bar, and resets the
    // translation because hideAnimated leaves the bar shifted down by its own height.
    animate().setListener(null).cancel();
    setTranslationY(0f);
  }

  /**
   * The slide moves the bar down by its current height, for example 56 pixels for a 56 pixel bar,
   * and only hides it once the animation ends.
   */
  private void hideAnimated() {
    animate().translationY(getHeight()).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        hide();
      }
    });
  }

  private void hide() {
    setVisibility(GONE);
  }

  /**
   * A null server hides the bar, animated or not; a non-null server updates the name and shows the
   * bar at once, cancelling any slide in progress.
   */
  public void updateServer(ServerDto server, boolean animates) {
    this.server = server;
    if (this.server == null) {
      if (animates) {
        hideAnimated();
      } else {
        hide();
      }
    } else {
      mDisplayNameTextView.setText(this.server.displayName);
      show();
    }
  }

  @OnClick(R.id.deactivate_image_button)
  public void onDeactivateClicked() {
    if (listener != null) {
      listener.onDeactivate();
    }
  }

  public void setListener(StatusBarListener listener) {
    this.listener = listener;
  }

  /**
   * Always hides or shows without animation.
   */
  public void setServer(ServerDto server) {
    updateServer(server, false);
  }

  public interface StatusBarListener {
    void onDeactivate();

    void onServerSelected(UUID serverId);
  }
}
