/*
 * Puts WebView custom content into full screen and takes it out again, keeping all state in fields
 * of the shared owner. onShowCustomView wraps the view in a black FrameLayout on the window's
 * decor view, opens a fullscreen dialog wired to ShowListener and DismissListener, and reports the
 * open through owner.R. onHideCustomView reverses these steps, restores the orientation saved in
 * cK, tells the stored callback and clears the fields.
 */
package com.flurry.android;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

/**
 * Generic WebChromeClient that handles full screen functionality.
 */
@SuppressWarnings("deprecation")
final class FullscreenChromeClient extends WebChromeClient {

  final ft owner;

  FullscreenChromeClient(ft owner) {
    this.owner = owner;
  }

  @Override
  public final void onShowCustomView(View view, CustomViewCallback callback) {
    // Passes the current requested orientation on, so entering full screen through this variant
    // leaves the orientation unchanged.
    if (owner.id != null) {
      int orientation = owner.id.getRequestedOrientation();
      onShowCustomView(view, orientation, callback);
    }
  }

  /**
   * Full screen entry point: view contains the html/media content.
   * requestedOrientation is applied right after we enter full screen.
   */
  @Override
  public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
    if (owner.id == null) {
      return;
    }
    // A second show while a view is already held in cJ does not replace it; it asks owner.es to
    // hide instead.
    if (owner.cJ != null && owner.es != null) {
      owner.es.onHideCustomView();
      return;
    }
    owner.cJ = view;
    // Saved before any change so that onHideCustomView can hand it back to fd.a.
    owner.cK = owner.id.getRequestedOrientation();
    owner.hQ = callback;
    owner.cM = new FrameLayout(owner.Q);
    owner.cM.setBackgroundColor(Color.BLACK);
    owner.cM.addView(owner.cJ, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    ViewGroup rootView = (ViewGroup) owner.id.getWindow().getDecorView();
    rootView.addView(owner.cM, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    if (owner.hR == null) {
      owner.hR = new FullscreenDialog(this, owner.Q, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
      owner.hR.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

      owner.hR.setOnShowListener(new ShowListener(this));
      owner.hR.setOnDismissListener(new DismissListener(this));
      owner.hR.setCancelable(true);
      owner.hR.show();
    }

    fd.a(owner.id, requestedOrientation, true);

    owner.R.onOpenFullScreen(owner.Q, owner.T.getAdSpace().toString());
  }

  @Override
  public final void onHideCustomView() {
    if (owner.id == null) {
      return;
    }
    if (owner.cJ == null) {
      return;
    }

    if (owner.hT != null) {
      owner.hT.show();
    }
    ViewGroup rootView = (ViewGroup) owner.id.getWindow().getDecorView();
    rootView.removeView(owner.cM);
    owner.cM.removeView(owner.cJ);
    if (owner.hR != null && owner.hR.isShowing()) {
      owner.hR.hide();
      // Dropping the dismiss listener first keeps DismissListener from firing during this dismiss.
      owner.hR.setOnDismissListener(null);
      owner.hR.dismiss();
    }
    owner.hR = null;

    fd.a(owner.id, owner.cK);
    owner.hQ.onCustomViewHidden();
    owner.hQ = null;
    owner.cM = null;
    owner.cJ = null;

    owner.R.onCloseFullScreen(owner.Q, owner.T.getAdSpace().toString());
  }

}
