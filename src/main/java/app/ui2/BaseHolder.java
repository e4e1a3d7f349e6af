/*
 * Abstract base that holds a root view for subclasses to assign.
 */
package app.ui2;

import android.view.View;

public abstract class BaseHolder {
	public View view;
}
