/*
 * Rectangle with four int edges, built directly or by parse from a Parcel that holds left, top,
 * right and bottom in that order.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class voOSRectImpl implements voOSRect {

	@Override
	public int Left()
	{
		return mLeft;
	}
	
	@Override
	public int Top()
	{
		return mTop;
	}
	
	@Override
	public int Right()
	{
		return mRight;
	}
	
	@Override
	public int Bottom()
	{
		return mBottom;
	}
	
	public voOSRectImpl(int nLeft, int nTop, int nRight, int nBottom)
	{
		this.mLeft = nLeft;
		this.mTop = nTop;
		this.mRight = nRight;
		this.mBottom = nBottom;
	}
	
	public static voOSRectImpl parse(Parcel parc)
	{
		// A null parcel yields null instead of a rectangle.
		if(parc == null)
			return null;
		
		// Reading starts from position 0 whatever the parcel's current position is.
		parc.setDataPosition(0);
		
		int left = parc.readInt();
		int top = parc.readInt();
		int right = parc.readInt();
		int bottom = parc.readInt();
		
		voOSRectImpl svrect = new voOSRectImpl(left, top, right, bottom);
		
		// Recycling happens after the read, so the parcel is unusable to the caller afterward.
		parc.recycle();
	
		return svrect;		
	}
	
	int mLeft;
	int mTop;
	int mRight;
	int mBottom;
}
