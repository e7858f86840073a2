package app.callback;

/**
 * The registration screen whose terms text carries the links.
 */
public interface TermsCallback
{
}
