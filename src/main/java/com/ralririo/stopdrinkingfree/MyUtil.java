/*
 * Static helpers for wrapping angles, loading a downsampled bitmap, sizing a zoom-based proximity
 * radius, and measuring distances; the geographic distance uses the degree/radian converters.
 */
package com.ralririo.stopdrinkingfree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MyUtil {

	/**
	 * Adds 360 before the remainder so negative inputs down to -360 land in range, then shifts 180
	 * and above down, e.g. 190 gives 550%360=190, then -170.
	 */
	public static double translate_setha(double setha)
	{
		double ret=setha+360.0;
		ret=ret%360.0;
		if(ret>=180.0)
		{
			ret=-(360-ret);
		}
		
		return ret;
	}
	/**
	 * Returns null when reading fails or memory runs out; inSampleSize 4 decodes at a quarter of
	 * the width and height.
	 */
	public static Bitmap decodeFile(File f, int scaleSize){  	  
	    Bitmap b = null;   	  
	  
	    try {  
	        BitmapFactory.Options o = new BitmapFactory.Options();  
	        o.inSampleSize = scaleSize;
	        FileInputStream in = new FileInputStream(f);
	        b = BitmapFactory.decodeStream(in, null, o);  
	        in.close();
	    } 
	    catch (IOException e) 
	    {  
	        //Continue  
	    } 
	    catch (OutOfMemoryError e)
	    {  
	        //Continue  
	    }  
	    
	    return b;  
	}
	
	/**
	 * Zoom 18 and above gives 500, each level below doubles it (zoom 16 gives 2000), and zoom
	 * below 1 keeps 500.
	 */
	public static int getProximityValue(int zoom)
	{
			
		int ret=500;
		if(zoom>=18)
		{
			ret=500;
		}
		else if(zoom>=1)
		{
			ret = (int)(ret*(Math.pow(2,18-zoom)));
		}
		return ret;
	}
	
	/**
	 * Takes microdegree integers and uses the spherical law of cosines.
	 */
	public static double distance(int latitude1,int longitude1,int latitude2,int longitude2)
	{
		double lat1 = latitude1 / 1E6;
		double lon1 = longitude1 / 1E6;
		double lat2 = latitude2 / 1E6;
		double lon2 = longitude2 / 1E6;
		
		double theta ;
		double dist ;
		theta = lon1 - lon2;
		dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can push the cosine slightly above 1, which would make acos return NaN.
		dist = Math.acos(Math.min(1, dist));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344; //kilometer
		return dist;
	}
	
	/* convert decimal degrees to radians */
	public static double deg2rad(double degree){
		return degree * Math.PI / 180;
	}
	
	/* convert radians to decimal degrees */
	public static double rad2deg(double radian){		
		return radian * 180 / Math.PI;
	}
	
	/**
	 * Plain Euclidean distance in whatever units the inputs use.
	 */
	public static double distance(double x1,double y1,double x2,double y2)
	{
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}
}
