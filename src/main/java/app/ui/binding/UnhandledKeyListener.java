/*
 * Adapts a KeyHandler to the platform's unhandled-key callback and ignores the view and event.
 * Returning true marks the event consumed.
 */
package app.ui.binding;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
  public final ViewSupport.KeyHandler handler;

  public UnhandledKeyListener(ViewSupport.KeyHandler handler) {
    this.handler = handler;
  }

  @Override public final boolean onUnhandledKeyEvent(View v, KeyEvent event) {
    return handler.handle();
  }
}
