package app.provider;

/**
 * What ThrowableCompat.createProvider hands out.
 */
public interface Provider
{
}
