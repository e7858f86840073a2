/*
 * Declares three operations on URIs: loading a parsed message for a request and tag, listing
 * stored names, and removing cookies for a URI.
 */
package app.network;

import app.network.request.LoadException;

import app.network.request.RequestMessage;

import app.network.response.ParsedMessage;

import java.net.URI;
import java.util.Set;

public interface CookieStore
{
  /**
   * Failures are reported by throwing LoadException rather than by a null result.
   */
  ParsedMessage    loadResource(final URI pAuthority, final RequestMessage pRequest, final String pTag) throws LoadException;
  Set<String> listNames();
  void          removeCookies(final URI pUri);
}
