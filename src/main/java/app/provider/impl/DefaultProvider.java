package app.provider.impl;

import app.provider.Provider;

/**
 * The platform's default provider.
 */
public final class DefaultProvider implements Provider
{
}
