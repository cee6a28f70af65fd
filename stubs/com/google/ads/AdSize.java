// Stand-in for the AdMob SDK's banner sizes, which no registry serves.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
