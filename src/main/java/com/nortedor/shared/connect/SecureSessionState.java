/*
 * Runs the client side of a secure-session handshake, then encrypts and decrypts traffic with the
 * agreed ciphers. getHandshakeCommandData builds the payload for the current step in m_handshake.
 * processHandshakeReply reads the server's answer, advances the step, and queues another
 * start-secure-session command when a further step is needed. A new session goes from asymmetric
 * exchange (RSA with the server key, which yields an ephemeral key) to symmetric exchange. A
 * session younger than twelve hours is restored with its saved keys instead. On completion it
 * calls shouldIdentify.
 */
package com.nortedor.shared.connect;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.security.IStreamCipher;
import com.nortedor.shared.security.ISymmetricCipher;
import com.nortedor.shared.security.RsaBlockCipher;
import com.nortedor.shared.security.SymmetricCipherFactory;

import java.io.IOException;
import java.security.PublicKey;

public class SecureSessionState {

    /**
     * Step codes, written as the first byte of handshake data; processHandshakeReply also receives
     * 1 to 3 as the code of the step a reply answers.
     */
    private static final int HANDSHAKE_RESTORE_SESSION = 1;
    private static final int HANDSHAKE_NONE = 0;
    private static final int HANDSHAKE_ASYMMETRIC_KEY_EXCHANGE = 2;
    private static final int HANDSHAKE_SYMMETRIC_KEY_EXCHANGE = 3;

    private static final int HANDSHAKE_ERROR_UNEXPECTED = 0x04;
    private static final int HANDSHAKE_ERROR_UNKNOWN_CIPHER = 0x03;
    private static final int HANDSHAKE_ERROR_UNKNOWN_CERTIFICATE = 0x02;

    /**
     * Only UNABLE_TO_RESTORE is read, as the int16 code inside a reply whose code is
     * FORCE_UNSECURE (0).
     */
    private static final int HANDSHAKE_ERROR_UNABLE_TO_RESTORE = 0x01;
    private static final int HANDSHAKE_ERROR_FORCE_UNSECURE = 0x00;

    private static final int REPLY_ERROR = 0;
    /**
     * While null, encrypt and decrypt return data unchanged; reset clears both.
     */
    private IStreamCipher m_outCipher;
    private IStreamCipher m_inCipher;
    private int m_handshake;

    private ServerConnectionContext m_connectionContext;
    private IServerSyncSettingProvider m_settingProvider;

    SecureSessionState(ServerConnectionContext connectionContext, IServerSyncSettingProvider settingProvider) {
        if (connectionContext == null) {
            throw new IllegalArgumentException("connectionContext must not be null");
        }
        m_connectionContext = connectionContext;
        if (settingProvider == null) {
            throw new IllegalArgumentException("settingProvider must not be null");
        }
        m_settingProvider = settingProvider;
    }

    /**
     * Drops the live ciphers and cached keys but keeps the session ID, keys and timestamp, so the
     * next handshake can still take the restore path.
     */
    void reset() {
        m_handshake = HANDSHAKE_NONE;
        m_inCipher =null;
        m_outCipher=null;
        m_newInSecretKey = null;
        m_serverPublicKey=null;
        m_serverPublicKeyID=null;
        m_ephemeralPublicKey = null;
    }


    /**
     * A zero m_sessionTimeNanos is the no-session marker. Used when the server cannot restore,
     * which forces a full key exchange.
     */
    private void clearSession() {
        m_sessionID = 0;
        m_sessionInSecretKey =null;
        m_sessionOutSecretKey =null;
        m_sessionTimeNanos = 0;
        m_newInSecretKey = null;
    }

    /**
     * 1,000,000,000 ns × 3600 × 12 = 43,200,000,000,000 ns; the long literals keep the product
     * from overflowing int.
     */
    private static final long TWELVE_HOURS_NANOS = 1000l * 1000l * 1000l * 3600l * 12l;
    private long m_sessionTimeNanos; //nanos
    /**
     * Inbound key sent to the server and awaiting its reply; it becomes m_sessionInSecretKey on
     * success.
     */
    private byte[] m_newInSecretKey;
    private PublicKey m_ephemeralPublicKey;

    private int m_sessionID;
    private byte[] m_sessionInSecretKey;
    private byte[] m_sessionOutSecretKey;
    private PublicKey m_serverPublicKey;
    private String m_serverPublicKeyID;

    /**
     * Returns the step code as int8 followed by the body as a buffer. From NONE it first chooses
     * between restore and asymmetric exchange and records that choice.
     */
    public byte[] getHandshakeCommandData() {
        Tools.Buffer.Writer bodyData = new Tools.Buffer.Writer();
        if (m_handshake == HANDSHAKE_NONE) {
            boolean symmetricKeyExchange = false;
            if (m_sessionTimeNanos != 0) {
                long sessionLifetime = System.nanoTime() - m_sessionTimeNanos;
                // Example: a session saved 13 hours ago gives a lifetime above 43.2e12 ns, so the
                // full asymmetric exchange runs.
                if (sessionLifetime < TWELVE_HOURS_NANOS) {
                    symmetricKeyExchange = true;
                }
            }
            if (symmetricKeyExchange) {
                m_handshake = HANDSHAKE_RESTORE_SESSION;
                bodyData.addInt32(m_sessionID);
                // The new inbound key is encrypted under the saved outbound key and follows the
                // session ID.
                ISymmetricCipher symmetricCipher = SymmetricCipherFactory.getNew(true, m_sessionOutSecretKey);
                m_newInSecretKey = symmetricCipher.generateKey();
                byte[] encryptedInSecretKey = symmetricCipher.encrypt(m_newInSecretKey);
                bodyData.addBuffer(encryptedInSecretKey);
            } else {
                m_handshake = HANDSHAKE_ASYMMETRIC_KEY_EXCHANGE;
                fillAsymetricKeyExchangeData(bodyData);
            }
        } else if (m_handshake == HANDSHAKE_ASYMMETRIC_KEY_EXCHANGE) {
            // Reached after a rejected restore, which sets this step before queuing the command,
            // so the RSA data is sent then.
            fillAsymetricKeyExchangeData(bodyData);
        } else if (m_handshake == HANDSHAKE_SYMMETRIC_KEY_EXCHANGE) {
            // The fresh key is installed as the inbound cipher before the server replies. It is
            // sent as the algorithm name plus a nested key buffer. During this step m_outCipher is
            // the RSA cipher of the ephemeral key.
            ISymmetricCipher symmetricCipher = SymmetricCipherFactory.getNew(false, null);
            m_newInSecretKey = symmetricCipher.getSecretKey();
            m_inCipher = symmetricCipher;
            bodyData.addString8(symmetricCipher.getAlgorithm());
            Tools.Buffer.Writer symmetricKeyData=new Tools.Buffer.Writer();
            symmetricKeyData.addBuffer(m_newInSecretKey);
            bodyData.addBuffer(symmetricKeyData.getBuffer());
        }
        Tools.Buffer.Writer methodData = new Tools.Buffer.Writer();
        methodData.addInt8(m_handshake);
        methodData.addBuffer(bodyData.getBuffer());
        return methodData.getBuffer();
    }

    private void fillAsymetricKeyExchangeData(Tools.Buffer.Writer bodyData) {
        bodyData.addString8("RsaBlock");
        bodyData.addString8(getServerPublicKeyID());
    }

    /**
     * SHA-1 in Base64 of the encoded server key, computed once and cached; it stays null while the
     * provider gives no key.
     */
    private String getServerPublicKeyID() {
        if (m_serverPublicKeyID == null) {
            PublicKey sPublicKey = getServerPublicKey();
            if (sPublicKey != null) {
                m_serverPublicKeyID = Tools.Crypto.getSha1B64(sPublicKey.getEncoded());
            }
        }
        return m_serverPublicKeyID;
    }

    private PublicKey getServerPublicKey() {
        if (m_serverPublicKey == null) {
            m_serverPublicKey = m_settingProvider.getServerPublicKey(m_connectionContext.getAndroidContext());
        }
        return m_serverPublicKey;
    }

    /**
     * error 0 means the server refused, and 1 to 3 name the step being answered; any other value
     * changes nothing. A reply for a step other than m_handshake fails the handshake.
     */
    public void processHandshakeReply(int error, byte[] commandReplyData) throws IOException {
        Tools.Buffer.Reader replyDataBuffer = new Tools.Buffer.Reader(commandReplyData);
        if (error == HANDSHAKE_ERROR_FORCE_UNSECURE) {
            int errorCode = replyDataBuffer.peekInt16();
            if (errorCode == HANDSHAKE_ERROR_UNABLE_TO_RESTORE && m_handshake == HANDSHAKE_RESTORE_SESSION) {
                clearSession();
                m_handshake = HANDSHAKE_ASYMMETRIC_KEY_EXCHANGE;
                ServerConnectionCommand command = new ServerConnectionCommand(m_settingProvider.getStartSecureSessionCommandCode());
                m_connectionContext.appendCommand(command);
            } else {
                m_connectionContext.failSecureSessionHandshake();
            }
        } else if (error == HANDSHAKE_RESTORE_SESSION) {
            if (m_handshake == HANDSHAKE_RESTORE_SESSION) {
                // The body is decrypted with the saved inbound key. It holds the new outbound key,
                // then the session ID, and must be read in that order.
                ISymmetricCipher symmetricCipher = SymmetricCipherFactory.getNew(true, m_sessionInSecretKey);
                byte[] encryptedBody = replyDataBuffer.peekBuffer();
                byte[] decryptedBody = symmetricCipher.decrypt(encryptedBody);
                Tools.Buffer.Reader bodyBuffer = new Tools.Buffer.Reader(decryptedBody);
                byte[] sessionOutSecretKey = bodyBuffer.peekBuffer();
                m_inCipher = SymmetricCipherFactory.getNew(false, m_newInSecretKey);
                m_outCipher = SymmetricCipherFactory.getNew(true, sessionOutSecretKey);
                m_sessionID = bodyBuffer.peekInt32();
                m_sessionTimeNanos = System.nanoTime();
                m_sessionInSecretKey = m_newInSecretKey;
                m_sessionOutSecretKey = sessionOutSecretKey;
                m_handshake = HANDSHAKE_NONE;
                m_newInSecretKey = null;

                m_connectionContext.shouldIdentify();
            } else {
                m_connectionContext.failSecureSessionHandshake();
            }

        } else if (error == HANDSHAKE_ASYMMETRIC_KEY_EXCHANGE) {
            if (m_handshake == HANDSHAKE_ASYMMETRIC_KEY_EXCHANGE) {
                byte[] encryptedDecryptionKey = replyDataBuffer.peekBuffer();
                // The reply holds the ephemeral public key, RSA-decrypted with the server public
                // key. If it cannot be decoded, the handshake fails.
                byte[] encoded = RsaBlockCipher.decrypt(getServerPublicKey(), encryptedDecryptionKey);
                PublicKey decryptionKey = RsaBlockCipher.getPublicKey(encoded);
                m_ephemeralPublicKey = decryptionKey;
                if (decryptionKey == null) {
                    m_connectionContext.failSecureSessionHandshake();
                } else {
                    m_outCipher = new RsaBlockCipher(true, decryptionKey);
                    m_handshake = HANDSHAKE_SYMMETRIC_KEY_EXCHANGE;
                    ServerConnectionCommand command = new ServerConnectionCommand(m_settingProvider.getStartSecureSessionCommandCode());
                    m_connectionContext.appendCommand(command);
                }
            } else {
                m_connectionContext.failSecureSessionHandshake();
            }
        } else if (error == HANDSHAKE_SYMMETRIC_KEY_EXCHANGE) {
            if (m_handshake == HANDSHAKE_SYMMETRIC_KEY_EXCHANGE) {
                // The reply holds the outbound key, then the session ID. The cached server key
                // data is cleared afterwards, so the next full exchange fetches it again.
                byte[] m_outSecretKey = replyDataBuffer.peekBuffer();
                m_outCipher = SymmetricCipherFactory.getNew(true, m_outSecretKey);
                m_sessionID = replyDataBuffer.peekInt32();
                m_sessionTimeNanos = System.nanoTime();
                m_sessionInSecretKey = m_newInSecretKey;
                m_sessionOutSecretKey = m_outSecretKey;
                m_handshake = HANDSHAKE_NONE;
                m_newInSecretKey = null;
                m_serverPublicKey = null;
                m_serverPublicKeyID = null;
                m_ephemeralPublicKey = null;

                m_connectionContext.shouldIdentify();
            } else {
                m_connectionContext.failSecureSessionHandshake();
            }
        }
    }

    /**
     * Data passes through unchanged until a handshake step has set an outbound cipher.
     */
    byte[] encrypt(byte[] buffer) {
        if(m_outCipher!=null) {
            return m_outCipher.encrypt(buffer);
        }
        return buffer;
    }
    byte[] decrypt(byte[] buffer) throws IOException {
        if(m_inCipher!=null) {
            return m_inCipher.decrypt(buffer);
        }
        return buffer;
    }
}
