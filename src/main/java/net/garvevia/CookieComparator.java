/*
 * Orders cookies by name, then domain, then path; compare casts both arguments to Cookie and
 * delegates to compareCookies.
 */
package net.garvevia;

import org.apache.http.cookie.Cookie;

import java.io.Serializable;
import java.util.Comparator;

public class CookieComparator implements Serializable, Comparator
{
    public int compareCookies(Cookie cookie1, Cookie cookie2)
    {
        // Recall that "/foo" < "/foo/bar" < "/foo2" < "/g" according to cookie
        // path order.
        int result = 0;
        
        // compare names
        result = cookie1.getName().compareTo(cookie2.getName());
        if (result == 0) {
            // compare domains
            String dom1 = cookie1.getDomain();
            // A null domain compares as the empty string, and a domain without a dot gets ".local"
            // appended before a case-insensitive comparison, so "host" and "HOST.local" compare
            // equal.
            if (dom1 == null)
                dom1 = "";
            else if (dom1.indexOf('.') == -1)
                dom1 = dom1 + ".local";
            String dom2 = cookie2.getDomain();
            if (dom2 == null)
                dom2 = "";
            else if (dom2.indexOf('.') == -1)
                dom2 = dom2 + ".local";
            result = dom1.compareToIgnoreCase(dom2);
        }
        if (result == 0) {
            // compare paths
            String path1 = cookie1.getPath();
            // A missing path counts as "/", so null and "/" compare equal; paths, like names, are
            // compared case-sensitively.
            if (path1 == null)
                path1 = "/";
            String path2 = cookie2.getPath();
            if (path2 == null)
                path2 = "/";
            result = path1.compareTo(path2);
        }
        return result;
    }

    // --------------------------------------------------- Comparator Interface

    public int compare(Object o1, Object o2)
    {
        return compareCookies((Cookie)o1, (Cookie)o2);
    }
}
