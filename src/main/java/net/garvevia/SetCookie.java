package net.garvevia;

import org.apache.http.cookie.Cookie;

import java.util.Date;

/**
 * {@link Cookie} interface with setter methods.
 * 
 */
public interface SetCookie extends Cookie {

	/**
	 * Attribute handlers use these mutators to fill a cookie while parsing a response header.
	 */
	public abstract void setSecure(boolean secure);

	public abstract void setComment(String comment);

	/**
	 * Sets expiration date.
	 */
	public abstract void setExpiryDate(Date expiryDate);

	public abstract void setDomain(String domain);

	/**
	 * Sets path attribute.
	 * 
	 * @see #getPath()
	 * 
	 */
	public abstract void setPath(String path);

	/**
	 * Sets version of the cookie specification to which this cookie conforms.
	 * 
	 * @param version
	 *            the version of the cookie.
	 */
	public abstract void setVersion(int version);

}
