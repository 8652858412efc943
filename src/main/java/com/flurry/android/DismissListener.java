/*
 * When the fullscreen dialog is dismissed, this calls owner.es.onHideCustomView, but only while
 * owner.cJ and owner.es are both non-null.
 */
package com.flurry.android;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
  private FullscreenChromeClient client;

  DismissListener(FullscreenChromeClient client) {
    this.client = client;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    if (client.owner.cJ != null && client.owner.es != null) {
      client.owner.es.onHideCustomView();
    }
  }
}
