/*
 * Declares validation and matching of a cookie against a CookieOrigin, conversion between a header
 * and a list, list parsing, and version reporting.
 */
package net.garvevia;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

import java.util.List;

public interface CookieSpec {
	
	void validate(Cookie cookie, CookieOrigin origin) throws CookieRestrictionException;
	
	boolean match(Cookie cookie, CookieOrigin origin);
	
	List formatCookies(Header header, CookieOrigin origin)
			 throws MalformedCookieException;

    Header getVersionHeader();

    List parse(final List headers);

    int getVersion();
}
