/*
 * Holds an upper and a lower int bound, both 0 until set; the setters store any value without
 * checking their order and always return 0.
 */
package com.telvinex.OSMPUtils;

public class voOSSrcBAThreshold {
    private int nUpper = 0;
    private int nLower = 0;

    public int getUpper() {
        return nUpper;
    }

    public int getLower() {
        return nLower;
    }

    public int setUpper(int nUpper) {
        this.nUpper = nUpper;
        return 0;
    }

    public int setLower(int nLower) {
        this.nLower = nLower;
        return 0;
    }
};
