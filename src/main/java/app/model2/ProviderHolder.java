/*
 * Holds one Lock as a fixed provider reference.
 */
package app.model2;

import app.model4.Lock;

 public final class ProviderHolder {
    public final Lock provider;

    public ProviderHolder(Lock provider) {
        this.provider = provider;
    }
}
