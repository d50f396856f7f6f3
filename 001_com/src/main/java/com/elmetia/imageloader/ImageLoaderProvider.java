package com.elmetia.imageloader;

import com.kryptanium.util.bitmap.BitmapLimit;
import com.elmetia.core.AppContext;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageCache;

/** 
 * Provides the image caches of the app:<br>
 * one each for small, medium and large images.
 */
public class ImageLoaderProvider
{
	private static ImageLoaderProvider instance;

	/** cache for small images */
	private static ImageCache			smallCache;

	/** cache for medium images */
	private static ImageCache			mediumCache;

	/** cache for large images */
	private static ImageCache			largeCache;

	private ImageLoaderProvider()
	{
	}

	/** get the singleton instance.
	 *  
	 * @return
	 * 		ImageLoaderProvider
	 */
	public static ImageLoaderProvider getInstance()
	{
		// Created on first use. release() clears it, so the next call builds a new one.
		if (null == instance)
		{
			instance = new ImageLoaderProvider();
		}
		return instance;
	}

	/** get the small image cache.<br>
	 * 
	 * @return
	 * 		ImageCache
	 */
	public static ImageCache getSmallCache()
	{
		if (null == smallCache)
		{
			// Each cache is built on first request and then reused until it is released.
			smallCache = new ImageCache();
			smallCache.setBitmapLimit(new BitmapLimit(20, 10));
			int size = 180;
			
			// The same bound applies to width and height, so small images are kept within 180 by
			// 180 pixels.
			smallCache.setMaxSize(size, size);
		}
		return smallCache;
	}

	public static ImageCache getMediumCache()
	{
		if (null == mediumCache)
		{
			mediumCache = new ImageCache();
			mediumCache.setBitmapLimit(new BitmapLimit(3, 6));

			@SuppressWarnings("unused")
			int temp = AppContext.getContext().getResources().getDimensionPixelSize(ResourceIds.DimenRes.medium_image_size);

			// The fixed size is used, not the dimension resource read above.
			int size = 480;
			
			mediumCache.setMaxSize(size, size);
			
		}

		return mediumCache;
	}

	/** get the large image cache.<br>
	 * 
	 * @return
	 * 		ImageCache
	 */
	public static ImageCache getLargeCache()
	{
		if (null == largeCache)
		{
			largeCache = new ImageCache();
			largeCache.setBitmapLimit(new BitmapLimit(1, 2));

			@SuppressWarnings("unused")
			int temp = AppContext.getContext().getResources().getDimensionPixelSize(ResourceIds.DimenRes.large_image_size);

			int size = 1280;
			
			largeCache.setMaxSize(size, size);
		}

		return largeCache;
	}

	public static void reset(){
		
		getInstance().release();
		
	}
	
	/** release the large image cache.<br>
	 * 
	 */
	public void releaseLargeCache()
	{
	
		if (null != largeCache)
		{
			largeCache.release();
			largeCache = null;
		}
	}

	/** release the medium and large image caches and drop the instance.
	 */
	public void release()
	{
		// The small cache is not released here, so it survives reset().
		releaseLargeCache();
		
		if (null != mediumCache)
		{
			mediumCache.release();
			mediumCache = null;
		}
		
		if (null != largeCache)
		{
			largeCache.release();
			largeCache = null;
		}
		
		// Clearing the instance lets getInstance() create a fresh one after reset().
		instance = null;

	}
}
