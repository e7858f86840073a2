/*
 * Returns a new DefaultProvider on every createProvider call, replacing the method inherited from
 * ThrowableSuppressor.
 */
package app.factory;

import app.provider.Provider;
import app.provider.impl.DefaultProvider;
import app.throwable.ThrowableSuppressor;

public class ProviderFactory extends ThrowableSuppressor {
    @Override
    public final Provider createProvider() {
        return new DefaultProvider();
    }
}
