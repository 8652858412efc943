/*
 * Dialog shown while WebView content is full screen; it forwards every touch and trackball event
 * to owner.id instead of handling the event itself.
 */
package com.flurry.android;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

final class FullscreenDialog extends Dialog {
  private FullscreenChromeClient client;
  FullscreenDialog(FullscreenChromeClient client, Context context, int theme) {
    super(context, theme);
    this.client = client;
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    // When owner.id is gone, the event is reported as not handled.
    if (client.owner.id != null) {
      return client.owner.id.dispatchTouchEvent(ev);
    }
    return false;
  }

  @Override
  public final boolean dispatchTrackballEvent(MotionEvent ev) {
    if (client.owner.id != null) {
      return client.owner.id.dispatchTrackballEvent(ev);
    }
    return false;
  }
}
