/*
 * Stores a subclass's fields as one Base64 blob plus a type name in a Base64BufferObjectDAE, and
 * recreates the right subclass from that record. Save shortens the class name when it lies in the
 * default namespace, encodes the bytes written by fillBufferWithEntity, then delegates to the base
 * save. build reverses this: it expands the name, loads the class by reflection, creates it with
 * its no-argument constructor and feeds it the decoded bytes. Any failure on the way makes build
 * return null.
 */
package com.nortedor.mpost.business;

import android.util.Base64;

import com.nortedor.mpost.dataaccess.dom.Base64BufferObjectDAE;
import com.nortedor.mpost.queued.action.AddTagQAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public abstract class BufferObject extends BusinessObject<Base64BufferObjectDAE>
{
    @Override
    public void Save(SynchronizeAction action, boolean wait)
    {
        // The type is stored relative to the default namespace, keeping the namespace's trailing
        // dot. "com.nortedor.mpost.queued.action.AddTagQAE" is stored as ".AddTagQAE". Classes
        // outside the namespace keep their full name.
        String type = getClass().getName();

        if (type.startsWith(getDefaultTypeNamespace()))
        {
            // Subtracting one keeps the namespace's final dot, which build relies on to recognise
            // a shortened name.
            type = type.substring(getDefaultTypeNamespace().length() - 1);
        }

        m_InnerObject.setType(type);

        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

        fillBufferWithEntity(writer);

        byte[] buffer = writer.getBuffer();
        // An empty or null buffer is stored as null. build decodes null as an empty array, so both
        // cases come back as an empty reader.
        String b64Buffer =
            (buffer != null && buffer.length > 0) ? Base64.encodeToString(buffer, Base64.DEFAULT) : null;

        m_InnerObject.setBase64Buffer(b64Buffer);

        super.Save(action, wait);
    }

    protected abstract void fillBufferWithEntity(Tools.Buffer.Writer writer);

    protected abstract void buildEntityFromBuffer(Tools.Buffer.Reader reader) throws IOException;

    /**
     * Returns null for a null record or type, a class that cannot be loaded, a class that is not a
     * BufferObject, or any exception while creating or decoding it. The class needs an accessible
     * no-argument constructor for newInstance.
     */
    public static BufferObject build(Base64BufferObjectDAE buffer)
    {
        String type = (buffer != null ? buffer.getType() : null);

        if (type != null)
        {
            // A leading dot marks a name shortened by Save. Names without it are used as full
            // class names.
            if (type.startsWith("."))
                type = getDefaultTypeNamespace() + type.substring(1);

            Class<?> _class = null;

            try
            {
                _class = Class.forName(type);
            }
            catch (Throwable e)
            { }

            if (_class != null && BufferObject.class.isAssignableFrom(_class))
            {
                try
                {
                    BufferObject rval = (BufferObject) _class.newInstance();
                    Tools.Buffer.Reader reader;

                    // The record is attached before decoding, so the rebuilt object keeps the same
                    // DAE it was read from.
                    rval.m_InnerObject = buffer;
                    String b64Buffer = buffer.getBase64Buffer();
                    reader = new Tools.Buffer.Reader(b64Buffer != null ? Base64.decode(
                        b64Buffer, Base64.DEFAULT) : new byte[0]);

                    rval.buildEntityFromBuffer(reader);

                    return rval;
                }
                catch (Exception e)
                { }
            }
        }

        return null;
    }

    //region Default Type Namespace

    private static String getDefaultTypeNamespace()
    {
        // Computed once and cached. emptyIfNull makes the cached value non-null, so this check
        // succeeds only on the first call.
        if (m_defaultTypeNamespace == null)
        {
            m_defaultTypeNamespace = Tools.Strings.emptyIfNull(initDefaultTypeNamespace());
        }

        return m_defaultTypeNamespace;
    }

    /**
     * Takes AddTagQAE's package name including the trailing dot. pos > 0 requires a dot after the
     * first character, and an empty result falls back to the constant.
     */
    private static String initDefaultTypeNamespace()
    {
        String name = AddTagQAE.class.getName();

        if (name != null)
        {
            int pos = name.lastIndexOf('.');

            name = (pos > 0 ? name.substring(0, pos + 1) : null);
        }

        return Tools.Strings.isEmpty(name) ? DEFAULT_TYPE_NAMESPACE : name;
    }

    //endregion

    //region Constructors

    private BufferObject(Base64BufferObjectDAE innerObject)
    {
        super(innerObject);
    }

    private BufferObject(String entityName)
    {
        super(entityName);
    }

    public BufferObject()
    {
        super();
    }

    //endregion

    //region Members

    private static final String DEFAULT_TYPE_NAMESPACE = "com.nortedor.mpost.queued.action.";
    private static String m_defaultTypeNamespace = null;

    //endregion
}
