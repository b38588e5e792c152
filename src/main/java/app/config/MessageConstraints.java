/*
 * Stores two immutable limits, maximum line length and maximum header count, created through a
 * Builder. Both start at -1 unless set, and DEFAULT is built with those values.
 */
package app.config;

public class MessageConstraints implements Cloneable {

    public static final MessageConstraints DEFAULT = new Builder().build();

    private final int maxLineLength;
    private final int maxHeaderCount;


    /**
     * Package-private, so code outside the package creates instances through builder().
     */
    MessageConstraints(int maxLineLength, int maxHeaderCount) {
        this.maxLineLength = maxLineLength;
        this.maxHeaderCount = maxHeaderCount;
    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * A shallow copy is enough, since the only state is two final ints.
     */
    protected MessageConstraints clone() throws CloneNotSupportedException {
        return (MessageConstraints) super.clone();
    }

    public int getMaxHeaderCount() {
        return this.maxHeaderCount;
    }

    public int getMaxLineLength() {
        return this.maxLineLength;
    }

    /**
     * Prints, for example, "[maxLineLength=-1, maxHeaderCount=-1]" for DEFAULT.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[maxLineLength=");
        sb.append(this.maxLineLength);
        sb.append(", maxHeaderCount=");
        sb.append(this.maxHeaderCount);
        sb.append("]");
        return sb.toString();
    }

    public static class Builder {
        private int maxHeaderCount = -1;
        private int maxLineLength = -1;

        Builder() {
        }

        public MessageConstraints build() {
            return new MessageConstraints(this.maxLineLength, this.maxHeaderCount);
        }

        /**
         * Setters return the builder so calls can be chained before build().
         */
        public Builder setMaxHeaderCount(int maxHeaderCount) {
            this.maxHeaderCount = maxHeaderCount;
            return this;
        }

        public Builder setMaxLineLength(int maxLineLength) {
            this.maxLineLength = maxLineLength;
            return this;
        }
    }
}
