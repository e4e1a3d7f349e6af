/*
 * Runnable that hands a stored value to a CursorAccessors target and then signals completion;
 * every kind value takes the same two steps, bindItem before onComplete.
 */
package executor;

import app.db.CursorAccessors;

public final class DispatchRunnable implements Runnable {
  public final int kind;
  public final CursorAccessors target;
  public final Object value;

  /**
   * The proxy argument becomes the stored value.
   */
  public DispatchRunnable(CursorAccessors target, Object proxy, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = proxy;
  }

  @Override
  public final void run() {
    switch(kind){
      case 0 -> {
        target.bindItem(value);
        target.onComplete();
      }
      case 1 -> {
        target.bindItem(value);
        target.onComplete();
      }
      default -> {
        target.bindItem(value);
        target.onComplete();
      }
    }
  }
}
