/*
 * Answers feature questions from the persistent configuration store. Each optional feature is on
 * only when its key is present and the subscription level is not one of two limited levels, while
 * the picture size limits are read as integers.
 */
package app.sync;

import android.content.Context;

import app.util.PrefStore;
import app.util.ServiceLocator;

public final class SubscriptionFeatures {

    public static boolean isVisitorEnabled(Context ctx) {
        PrefStore pstore = ServiceLocator.persistentConfig;
        // Only the key's presence is tested, through hasKey; the limited-subscription check comes
        // first.
        return !isLimitedSubscription(ctx) && pstore.hasKey(ctx, "VISITOR_ENABLED");
    }

    public static boolean isMessageEnabled(Context ctx) {
        PrefStore pstore = ServiceLocator.persistentConfig;
        return !isLimitedSubscription(ctx) && pstore.hasKey(ctx, "MESSAGE_ENABLED");
    }

    public static boolean isBreakEnabled(Context ctx) {
        PrefStore pstore = ServiceLocator.persistentConfig;
        return !isLimitedSubscription(ctx) && pstore.hasKey(ctx, "BREAK_ENABLED");
    }

    public static boolean isBunchEnabled(Context ctx) {
        PrefStore pstore = ServiceLocator.persistentConfig;
        return !isLimitedSubscription(ctx) && pstore.hasKey(ctx, "BUNCH_ENABLED");
    }

    public static int getMaxPictureWidth(Context ctx) {
        PrefStore pstore = ServiceLocator.persistentConfig;
        // The width and height limits are read as ints through readIntOrZero and do not depend on
        // the subscription level.
        return pstore.readIntOrZero(ctx, "MAX_PICTURE_WIDTH");
    }

    public static int getMaxPictureHeight(Context ctx) {
        PrefStore pstore = ServiceLocator.persistentConfig;
        return pstore.readIntOrZero(ctx, "MAX_PICTURE_HEIGHT");
    }

    /**
     * True only for two exact, case-sensitive level strings; a missing level is treated as empty
     * and counts as not limited.
     */
    public static boolean isLimitedSubscription(Context ctx) {
        PrefStore pstore = ServiceLocator.persistentConfig;
        String subscriptionLevel = pstore.readString(ctx, "SUBSCRIPTION_LEVEL");
        String level = (subscriptionLevel != null) ? subscriptionLevel : "";
        return level.equals("GuardTekCore") || level.equals("GuardTekSMB");
    }
}
