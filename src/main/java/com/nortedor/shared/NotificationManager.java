/*
 * Gives each notification type name a number the first time it is seen and keeps it for the life
 * of the process. It packs that number together with an extra value into one int ID. The static
 * list is shared by all callers and is guarded by the synchronized method.
 */
package com.nortedor.shared;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager {
    private static final List<String> m_notificationTypes = new ArrayList<>();

    public static int getId(String notificationType){
        return getId(notificationType, 0);
    }

    public static synchronized int getId(String notificationType, int extraValue){
        int tmp = -1;
        if(!Tools.Strings.isEmpty(notificationType)) {
            int refIndex = m_notificationTypes.indexOf(notificationType);
            if(refIndex < 0){
                m_notificationTypes.add(notificationType);
                refIndex = m_notificationTypes.indexOf(notificationType);
            }
            // type index in the top byte, extra value in the lower 24 bits
            tmp = (refIndex + 1);
            // Example: the second new type with extra 5 gets refIndex 1, so (2 << 24) | 5 =
            // 33554437. Extra bits above the lowest 24 are dropped, and an empty type returns -1.
            tmp = (tmp << 24) | ((extraValue & 0xFFFFFF));
        }
        return tmp;
    }
}
