/*
 * Holds two constant offsets, the second always two past the first.
 */
package unnamed;

public interface LayoutConstants {

    int baseOffset = Constants.offset;
    /**
     * Derived from baseOffset; a base of 10 gives 12.
     */
    int extendedOffset = baseOffset + 2;

}
