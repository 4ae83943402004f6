package com.google.ads;

/**
 * Stand-in for the ad SDK's banner sizes: only the size that the game asks for.
 */
public class AdSize
{
	/**
	 * Has no width or height, unlike the SDK's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
