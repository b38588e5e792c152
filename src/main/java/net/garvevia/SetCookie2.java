package net.garvevia;

/**
 * {@link SetCookie} with additional setters.
 */
public interface SetCookie2 extends SetCookie {

    /**
     * These setters add to the ones SetCookie already provides.
     */
    void setDiscard(boolean discard);

    void setCommentURL(String commentURL);

    /**
     * Sets Port attribute.
     */
    void setPorts(int ports[]);

}
