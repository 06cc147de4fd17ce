/*
 * Keeps up to a fixed number of bitmaps keyed by string and evicts the least recently used one.
 * mQueue orders the keys from oldest to newest and mMap holds the bitmaps, and both always hold
 * the same set of keys. add appends new keys at the newest end, and getBitmap moves a hit there.
 */
package com.pritetec.loocator;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;

//
// Simple LRU cache
//
public class CImageCache
{
	//
	// Fields
	//
	private LinkedList<String> mQueue = new LinkedList<String>();
	private HashMap<String, Bitmap> mMap = new HashMap<String, Bitmap>();
	private int mCapacity;
	
    //
    // Constructors
    //
	public CImageCache(int rCapacity)
	{
		// A capacity below 1 becomes 1, so 0 or -5 gives a cache with one entry.
		mCapacity = Math.max(1, rCapacity);
	}	

	//
	// Add image
	//
	public void add(String rKey, Bitmap rBitmap)
	{
		try		
		{
			// Null bitmaps are never stored, so a null from mMap.get always means a miss.
			if (rBitmap != null)
			{
				// An existing key only has its bitmap replaced, and its place in the queue stays
				// the same.
				if (mMap.containsKey(rKey))
					mMap.put(rKey, rBitmap);
				else
				{
					// When the cache is full, the oldest key is dropped from both structures
					// first. With capacity 2 holding A and B, adding C leaves B and C.
					if (mQueue.size() == mCapacity)
					{
						String key = mQueue.removeFirst();
						mMap.remove(key);
					}
					mQueue.addLast(rKey);
					mMap.put(rKey, rBitmap);
				}
			}
			
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
	}
	
    //
	// Get image
	//
	public Bitmap getBitmap(String rKey)
	{
		Bitmap bmp = mMap.get(rKey);
		if (bmp != null)
		{
			// The hit key moves to the newest end so it is evicted last.
			int i = mQueue.indexOf(rKey);
			mQueue.remove(i);
			mQueue.addLast(rKey);
		}
		return bmp;
	}
}
