package app.auth;

/**
 * The keys of the current storage token: the access key id first, the secret key second.
 */
public final class CredentialPair {
    public final String first;
    public final String second;

    public CredentialPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
