package com.telvinex.OSMPUtils;

/**
 * A rectangle given by its four edges.
 */
public interface voOSRect {

	public int Left();

	public int Top();

	public int Right();

	public int Bottom();
}
