/*
 * Mutable rectangle with value equality; hashCode mixes the same four fields.
 */
package com.belbelix.sdk.mraid.properties;

/**
 * A rectangle compared by value, so an unchanged position is seen as no change.
 */
public class MRAIDRectangle {

    public int x;
    public int y;
    public int width;
    public int height;

    public MRAIDRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MRAIDRectangle)) {
            return false;
        }
        final MRAIDRectangle other = (MRAIDRectangle) o;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Equal fields always give equal hashes; for example (1,2,3,4) gives ((1*31+2)*31+3)*31+4
        // = 31810. The fields are public, so changing one after storing the object in a hash set
        // makes it unfindable.
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
