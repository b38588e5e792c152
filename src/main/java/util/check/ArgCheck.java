package util.check;

import org.apache.http.util.Args;

/**
 * httpcore's argument checks (org.apache.http.util.Args) under the name the cookie and route classes
 * call them by.
 */
public final class ArgCheck extends Args {
    private ArgCheck() {
    }
}
