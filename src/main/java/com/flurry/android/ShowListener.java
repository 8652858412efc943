/*
 * When the fullscreen dialog appears, this calls hide on owner.hT if it is set; onHideCustomView
 * later calls show on it again.
 */
package com.flurry.android;

import android.content.DialogInterface;

final class ShowListener implements DialogInterface.OnShowListener {
  private FullscreenChromeClient client;

  ShowListener(FullscreenChromeClient client) {
    this.client = client;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    if (client.owner.hT != null) {
      client.owner.hT.hide();
    }
  }
}
