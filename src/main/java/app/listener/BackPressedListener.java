/*
 * Callback through which a host forwards the back key press.
 */
package app.listener;

/**
 * A setup step that handles the back key itself; its host activity hands the key on to it.
 */
public interface BackPressedListener
{
    void onBackPressed();
}
