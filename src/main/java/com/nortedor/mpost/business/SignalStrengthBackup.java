/*
 * Reads a signal level by calling SignalStrength.getLevel through reflection. It returns 0 when
 * strength is null, the method is absent, the call throws, or the result is not an Integer.
 */
package com.nortedor.mpost.business;

import android.telephony.SignalStrength;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SignalStrengthBackup
{
    private static Method m_getLevel;
    private static boolean m_getLevelMethodRetrieved;

    public static int getLevel(SignalStrength strength)
    {
        int result = 0;

        if (strength != null) try
        {
            Method levelMethod = getGetLevelMethod();

            if (levelMethod != null)
            {
                Object value = levelMethod.invoke(strength);
                if (value instanceof Integer)
                    result = (Integer)value;
            }
        }
        catch(InvocationTargetException e){}
        catch (IllegalAccessException e){}

        return result;
    }

    /**
     * Looks the method up once. The retrieved flag is set even when the lookup fails, so a missing
     * method is never searched for again and stays null.
     */
    private static Method getGetLevelMethod()
    {
        if (!m_getLevelMethodRetrieved)
        {
            try
            {
                m_getLevel = SignalStrength.class.getMethod("getLevel");
            }
            catch (NoSuchMethodException error)
            {

            }
            m_getLevelMethodRetrieved = true;
        }
        return m_getLevel;
    }
}
