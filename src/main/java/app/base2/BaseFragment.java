/*
 * Declares an empty subclass of AppHelper that adds no members of its own.
 */
package app.base2;

import app.util.AppHelper;

public class BaseFragment extends AppHelper {
}
