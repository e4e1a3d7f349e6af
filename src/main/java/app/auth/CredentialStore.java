package app.auth;

import com.nortedor.mpost.aws.AWSManager;
import com.nortedor.mpost.aws.AWSToken;

/**
 * Hands out the keys of the storage token that AWSManager keeps, fetching a new token from the
 * server once the cached one has expired.
 */
public final class CredentialStore {

    private CredentialStore() {
    }

    /**
     * Null when the server gave no token.
     */
    public static CredentialPair getCredentials() {
        AWSToken token = AWSManager.getToken();
        return token != null ? new CredentialPair(token.getAccessKeyID(), token.getSecretKey()) : null;
    }
}
