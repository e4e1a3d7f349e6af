/*
 * Callback with three parameterless actions: show, hide and reset.
 */
package app.ui.binding;

public interface VisibilityCallback {

  void show();

  void hide();

  void reset();
}
