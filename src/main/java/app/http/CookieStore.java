/*
 * Cookie container contract: list, add, and check expiry against a supplied date.
 */
package app.http;

import org.apache.http.cookie.Cookie;

import java.util.Date;
import java.util.List;

public interface CookieStore {
    List getCookies();
    boolean isExpired(Date now);
    void addCookie(Cookie cookie);
}
