package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

/**
 * Full implementation of password bagging, included algorithm
 * used to authenticate them.
 */
public class PasswordBagBSE {
    /**
     * Crypto constant for weak password
     */
    public static final int CRYPTO_SHA1 = 1;

    /**
     * Crypto constant for robust password bagging BSE
     * The robustness depends on the iteration count.
     */
    public static final int CRYPTO_PBKDF2_SHA1 = 2;

    private int m_crypto;
    private int m_iterationCount;
    private byte[] m_hash;
    private byte[] m_salt;
    private boolean m_mustBeChanged;
    private Date m_lastChanged;

    public int getCrypto() {
        return m_crypto;
    }

    public void setCrypto(int crypto) {
        m_crypto = crypto;
    }

    public byte[] getHash() {
        return m_hash;
    }

    public void setHash(byte[] hash) {
        m_hash = hash;
    }

    public boolean getMustBeChanged() {
        return m_mustBeChanged;
    }

    public void setMustBeChanged(boolean value) {
        m_mustBeChanged = value;
    }

    public Date getLastChanged() {
        return m_lastChanged;
    }

    public void setLastChanged(Date lastChanged) {
        m_lastChanged = lastChanged;
    }

    public byte[] getSalt() {
        return m_salt;
    }

    public void setSalt(byte[] salt) {
        m_salt = salt;
    }

    public int getIterationCount() {
        return m_iterationCount;
    }

    public void setIterationCount(int count) {
        m_iterationCount = count;
    }

    /**
     * Serialize PasswordBagBSE as Base64 string
     * @return serialized password bag
     */
    public String serialize() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putInt(m_crypto);
        writer.putBuffer(m_hash);
        writer.addBoolean(m_mustBeChanged);
        writer.putBuffer(m_salt);
        writer.putUInt(m_iterationCount > 0 ? m_iterationCount : 1);
        writer.putInt(Tools.Dates.getPosix(m_lastChanged));
        return Base64.encodeToString(writer.getBuffer(), Base64.DEFAULT);
    }

    /**
     * Static constructor for given serialized password bag.
     * @param serialized serialized password bag
     * @return instance of rehydrated password bag
     */
    public static PasswordBagBSE deserialize(String serialized) {
        PasswordBagBSE result = new PasswordBagBSE();

        try {
            Tools.Buffer.Reader reader = new Tools.Buffer.Reader(serialized);
            result.m_crypto = reader.pullInt();
            result.m_hash = reader.pullBuffer();
            result.m_mustBeChanged = reader.peekBoolean();
            result.m_salt = reader.pullBuffer();
            result.m_iterationCount = reader.pullUInt();
            result.m_lastChanged = Tools.Dates.getDateFromPosix(reader.pullInt());
        } catch (IOException e) {
            return result;
        }
        catch (IllegalArgumentException e) {
            return null;
        }

        return result;
    }

    /**
     * Tests if password given in parameter is valid or no.
     * This method use internal implemented algorithms to recompute
     * hashes (PBKDF2/SHA1 included)
     * @param password clear password
     * @return true is the given password is valid.
     */
    public boolean match(String password) {
        boolean result = false;
        if(!Tools.Strings.isEmpty(password)) {
            switch (m_crypto) {
                case CRYPTO_SHA1:
                    byte[] sha1 = Tools.Crypto.getSha1(password);
                    result = Tools.Crypto.sameArray(sha1, m_hash);
                    break;

                case CRYPTO_PBKDF2_SHA1:
                    if(m_hash != null && m_hash.length > 0) {
                        byte[] pbkdf2 = Tools.Crypto.getPbkdf2WithHmacSha1(password, m_salt, m_iterationCount, m_hash.length);
                        result = Tools.Crypto.sameArray(pbkdf2, m_hash);
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Test if hash given in parameter is valid for the current password bag.
     * @param hash hash computed with SHA1
     * @return true if the given hash is valid.
     */
    public boolean match(byte[] hash)  {
        if(hash != null && hash.length >= 20) {
            return Tools.Crypto.sameArray(hash, m_hash);
        }
        else {
            return false;
        }
    }

    public PasswordBagBSE() {
    }

    public PasswordBagBSE(IMobileGuardManager.PasswordBagMGE mge) {
        if(mge != null) {
            m_crypto = mge.Crypto;
            m_hash = mge.Hash;
            m_mustBeChanged = mge.MustBeChanged;
            m_lastChanged = mge.LastChanged;
            m_salt = mge.Salt;
            m_iterationCount = mge.IterationCount;
        }
    }

}
