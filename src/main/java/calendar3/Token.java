/*
 * Pairs an integer code with a label and a mutable selected flag.
 */
package calendar3;

public class Token {

    public int code;
    public String label;
    public boolean selected;

    public Token(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
