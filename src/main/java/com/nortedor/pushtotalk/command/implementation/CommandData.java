package com.nortedor.pushtotalk.command.implementation;

import com.nortedor.pushtotalk.dom.PttUserPTE;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Field readers and writers the push-to-talk commands share. A nullable value is a 1-byte
 * present flag followed by the value.
 */
final class CommandData
{
    private CommandData()
    {
    }

    static void writeString(Tools.Buffer.Writer w, String v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putString(v);
        }
    }

    static String readString(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? r.pullString() : null;
    }

    static byte[] readBytes(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? r.pullBuffer() : null;
    }

    /**
     * A user: the PTT user ID, display name and GuardTek user ID; null when absent.
     */
    static PttUserPTE readUser(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int id = r.pullInt();
        String displayName = readString(r);
        return new PttUserPTE(id, displayName, readString(r));
    }

    /**
     * A count, then each user.
     */
    static ArrayList<PttUserPTE> readUsers(Tools.Buffer.Reader r) throws IOException
    {
        int count = r.pullUInt();
        ArrayList<PttUserPTE> users = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
        {
            users.add(readUser(r));
        }
        return users;
    }
}
