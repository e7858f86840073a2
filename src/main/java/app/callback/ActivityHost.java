package app.callback;

/**
 * The room overview that the software update hint dialog acts on.
 */
public interface ActivityHost
{
}
