/*
 * Base activity for the app's screens; setToolbar installs a Toolbar as the support action bar and
 * subclasses cannot override it.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Common superclass of the app's screens: an AppCompatActivity whose screens set their Toolbar as
 * the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity
{
  public final void setToolbar(final Toolbar pToolbar)
  {
    setSupportActionBar(pToolbar);
  }
}
