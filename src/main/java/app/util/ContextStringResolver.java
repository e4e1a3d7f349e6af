/*
 * Resolves string resources through a Context and returns null when no context is given. The
 * nested factory sits in front of another LayoutInflater.Factory. When that delegate returns no
 * view for a Button, TextView, CheckedTextView or EditText tag, the factory builds the widget
 * itself. It then replaces resource-referenced text or hint with a string fetched through
 * ServiceLocator.resources.
 */
package app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

/// <summary>
/// Represents a wrapper class for the Context class that implements the StringResources interface.
/// </summary>
public final class ContextStringResolver implements StringResources
{
    @Override
    public final String getString(Context context, int resId)
    {
        return (context != null) ? context.getString(resId) : null;
    }

    @Override
    public final String formatString(Context context, int resId, Object... formatArgs)
    {
        return (context != null) ? context.getString(resId, formatArgs) : null;
    }

    public static final class ViewFactoryWrapper implements LayoutInflater.Factory
    {

        public final LayoutInflater.Factory delegate;

        public ViewFactoryWrapper(LayoutInflater.Factory delegate)
        {
            this.delegate = delegate;
        }

        /**
         * Fallback building runs only when a delegate exists but returned null; a view from the
         * delegate is passed back untouched.
         */
        @Override
        public final View onCreateView(String name, Context context, AttributeSet attrs)
        {
            LayoutInflater.Factory delegate = this.delegate;
            // Without a delegate the method returns null at once, so none of the fallback widgets
            // are built.
            if (delegate == null)
                return null;
            View view = delegate.onCreateView(name, context, attrs);
            if (view == null)
            {
                // Only these four unqualified tag names are handled; any other name leaves view
                // null.
                switch (name)
                {
                    case "Button":
                        view = new Button(context, attrs);
                        // The constructor already applied attrs; this loop only re-sets the first
                        // text attribute through the resolver, then stops.
                        for (int i = 0; i < attrs.getAttributeCount(); i++)
                        {
                            String attr = attrs.getAttributeName(i);
                            if (attr.equals("text"))
                            {
                                try
                                {
                                    // The default -1 comes back when the attribute is not a
                                    // resource reference, such as literal text, and the text from
                                    // the constructor then stays.
                                    int resource = attrs.getAttributeResourceValue(i, -1);
                                    if (resource != -1)
                                        ((Button)view).setText(ServiceLocator.resources.getString(context, resource));
                                }
                                catch (Exception exc)
                                {
                                }
                                // A failed lookup is swallowed above, so the widget keeps the
                                // constructor's text either way.
                                break;
                            }
                        }
                        break;
                    case "TextView":
                        view = new TextView(context, attrs);
                        for (int i = 0; i < attrs.getAttributeCount(); i++)
                        {
                            String attr = attrs.getAttributeName(i);
                            if (attr.equals("text"))
                            {
                                try
                                {
                                    int resource = attrs.getAttributeResourceValue(i, -1);
                                    if (resource != -1)
                                        ((TextView)view).setText(ServiceLocator.resources.getString(context, resource));
                                }
                                catch (Exception exc)
                                {
                                }
                                continue;
                            }
                            // Both text and hint continue the loop, so each of the two is resolved
                            // here regardless of attribute order.
                            if (attr.equals("hint"))
                            {
                                try
                                {
                                    int resource = attrs.getAttributeResourceValue(i, -1);
                                    if (resource != -1)
                                        ((TextView)view).setHint(ServiceLocator.resources.getString(context, resource));
                                }
                                catch (Exception exc)
                                {
                                }
                                continue;
                            }
                        }
                        break;
                    case "CheckedTextView":
                        // Only text is re-resolved here; a hint stays as the constructor set it.
                        view = new CheckedTextView(context, attrs);
                        for (int i = 0; i < attrs.getAttributeCount(); i++)
                        {
                            String attr = attrs.getAttributeName(i);
                            if (attr.equals("text"))
                            {
                                try
                                {
                                    int resource = attrs.getAttributeResourceValue(i, -1);
                                    if (resource != -1)
                                        ((CheckedTextView)view).setText(ServiceLocator.resources.getString(context, resource));
                                }
                                catch (Exception exc)
                                {
                                }
                                break;
                            }
                        }
                        break;
                    case "EditText":
                        // Only hint is re-resolved; EditText text stays as the constructor set it
                        // from attrs.
                        view = new EditText(context, attrs);
                        for (int i = 0; i < attrs.getAttributeCount(); i++)
                        {
                            String attr = attrs.getAttributeName(i);
                            if (attr.equals("hint"))
                            {
                                try
                                {
                                    int resource = attrs.getAttributeResourceValue(i, -1);
                                    if (resource != -1)
                                        ((EditText)view).setHint(ServiceLocator.resources.getString(context, resource));
                                }
                                catch (Exception exc)
                                {
                                }
                                break;
                            }
                        }
                        break;
                }
            }
            // May still be null for unhandled names, which lets the inflater fall back to its own
            // creation.
            return view;
        }

    }
}
