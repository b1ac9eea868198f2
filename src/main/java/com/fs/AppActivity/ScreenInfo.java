/*
 * Screen settings from getScreenInfo: direct picks the orientation, NONE leaves it to the system,
 * and isFullScreen hides the status bar.
 */
package com.fs.AppActivity;

public class ScreenInfo
{
    public static final int LANDSCAPE=0;
    public static final int PORTRAIT=1;
    public static final int NONE=2;
    public boolean isFullScreen=false;
    public int direct=LANDSCAPE;
    
    public ScreenInfo(boolean isFullScreen,int direct)
    {
    	this.isFullScreen=isFullScreen;
    	this.direct=direct;
    }
}
