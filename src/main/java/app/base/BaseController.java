/*
 * Abstract base combining BaseDispatcher with the DelaySupport interface, adding no members.
 */
package app.base;

import app.common.BaseDispatcher;
import app.common.DelaySupport;

public abstract class BaseController extends BaseDispatcher implements DelaySupport {
}
