package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.collection.SimpleArrayMap;

/**
 * Base for menu wrappers: maps support menu items and sub-menus to wrappers,
 * creating each wrapper once and reusing it afterwards.
 */
public abstract class MenuWrapper {

    /**
     * Contains wrapping context.
     */
    public final Context context;

    /**
     * Wrappers created for support menu items, keyed by the original item.
     */
    public SimpleArrayMap<androidx.core.internal.view.SupportMenuItem, android.view.MenuItem> menuItemMap;

    /**
     * Wrappers created for support sub-menus, keyed by the original sub-menu.
     */
    public SimpleArrayMap<androidx.core.internal.view.SupportSubMenu, android.view.SubMenu> subMenuMap;

    /**
     * Subclass constructor.
     * @param context the wrapping context.
     */
    public MenuWrapper(Context context) {

        // assign context
        this.context = context;
    }

    /**
     * Returns one wrapper per androidx.core.internal.view.SupportMenuItem item, created on first request and reused afterwards. Any
     * other item, and null, is returned unchanged.
     */
    public final android.view.MenuItem wrapMenuItem(android.view.MenuItem menuItem) {
        if (menuItem instanceof androidx.core.internal.view.SupportMenuItem) {
            final androidx.core.internal.view.SupportMenuItem original = (androidx.core.internal.view.SupportMenuItem) menuItem;

            // lazily ensure map
            if (menuItemMap == null) {
                menuItemMap = new SimpleArrayMap<>();
            }

            // A null result means no wrapper exists yet for this item.
            android.view.MenuItem wrapper = menuItemMap.getOrDefault(original, null);
            if (wrapper == null) {
                wrapper = new MenuItemWrapper(this.context, original);
                menuItemMap.put(original, wrapper);
            }
            return wrapper;
        }
        return menuItem;
    }

    /**
     * Same rule as wrapMenuItem for androidx.core.internal.view.SupportSubMenu sub-menus. Any other sub-menu, and null, is returned
     * unchanged.
     */
    public final android.view.SubMenu wrapSubMenu(android.view.SubMenu subMenu) {
        if (subMenu instanceof androidx.core.internal.view.SupportSubMenu) {
            final androidx.core.internal.view.SupportSubMenu original = (androidx.core.internal.view.SupportSubMenu) subMenu;

            // lazily ensure map
            if (subMenuMap == null) {
                subMenuMap = new SimpleArrayMap<>();
            }

            // A null result means no wrapper exists yet for this sub-menu.
            android.view.SubMenu wrapper = subMenuMap.getOrDefault(original, null);
            if (wrapper == null) {
                wrapper = new SubMenuWrapper(context, original);
                subMenuMap.put(original, wrapper);
            }
            return wrapper;
        }
        return subMenu;
    }

}
