/*
 * Rescales an already inflated view tree to the current screen. It multiplies margins, fixed sizes
 * and padding by stored horizontal and vertical zoom factors. setXYZoom must run before any
 * adapter call, because all scaling reads the static xZoom, yZoom and minZoom, and with their
 * initial 0.0 every scaled value becomes 0. setViewGroupadapter walks a ViewGroup depth first and
 * hands each child to setViewadapter, which rewrites that child's layout params, padding and, for
 * a TextView, its pixel text size. Screen size, root margins and the needAdapter flag are only
 * stored and read back here.
 */
package com.branetec.lgvrtv.viewadapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales view margins, sizes, padding and text size by the configured x/y zoom factors.
 * Views with equal fixed width and height are scaled by the smaller factor so they keep their shape.
 */
public class AdapterToEveryForChangeSize {
	/**
	 * Horizontal factor, applied to left/right margins, widths and left/right padding; yZoom plays
	 * the same role for the vertical values.
	 */
	public static  float   xZoom = 0.0f;
	public static  float  yZoom = 0.0f;
	/**
	 * The smaller of xZoom and yZoom, recomputed by setXYZoom; it scales square views so they keep
	 * their shape.
	 */
	public static float minZoom = 0.0f;
	
	public static  int topMargin = 0;
	
	public static  int leftMargin = 0;
	
	public static int screenWidth = 0;
	
	public static int screenHeight = 0;

    /**
     * Stored and read through setNeedAdapter/needAdapter; none of the scaling methods here check
     * it.
     */
    public static boolean needAdapter = false;
    
	public static    float  getMinZoom(){
		return minZoom;
	}
	
	public  static void  setRootViewMargin(int topmargin, int leftmargin) {
			 topMargin = topmargin;
			 leftMargin = leftmargin;
		}
	 public static void  setScreenSize(int width, int height){
		 screenWidth     = width;
		 screenHeight  = height;
	 }
	 
	 
	 public static int getScreenWidth(){
		 return screenWidth;
	 }
	 public static  int  getScreenHeight(){
		 return screenHeight;
	 }
	
	 public static int getTopMargin() {
		return topMargin;
	}

     public static int getLeftMargin() {
            return leftMargin;
        }
     public static boolean needAdapter(){
    	 return needAdapter;
     }
     public static void setNeedAdapter(boolean needadapter){
    	  needAdapter=needadapter;
     }
	public static  float getX(float in_x) {
		return xZoom * in_x;
	}
  public static float getY(float in_y) {
		return yZoom * in_y;
	}
  /**
   * The cast truncates toward zero rather than rounding: xZoom 1.5 with 11 gives 16.5, returned as
   * 16.
   */
  public static int getIntX(int in_x) {
		return (int)(xZoom * in_x);
	}
  /**
   * Scales by minZoom with the same truncation, e.g. minZoom 1.2 and 200 give 240.
   */
  public static  int getMinSize(int in_x) {
		return (int)(minZoom * in_x);
	}
  public static int getIntY(int in_y) {
		return (int)(yZoom * in_y);
	}
   public static   void setXYZoom(float xzoom, float yzoom ) {
		    xZoom      = xzoom;
			yZoom     = yzoom;
			// For example, xzoom 1.5 and yzoom 1.2 give minZoom 1.2, and equal factors give that
			// same value.
			minZoom = (xZoom>yZoom?yZoom:xZoom);
  }

   /**
    * Scales one view in place: margins first, then width and height, then padding, then text size.
    * Each step reads the current values and writes back the products, so calling this twice on the
    * same view scales it twice.
    */
   public static  void setViewadapter(View view) {
   	if(view == null){
	             System.out.printf("setViewadapter", "view is null");
   		    return;
   	}

   ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
   // Only MarginLayoutParams carry margins; left/right use the x factor and top/bottom use the y
   // factor.
   if ((layoutParams != null) && ((layoutParams instanceof ViewGroup.MarginLayoutParams))) {
        ((ViewGroup.MarginLayoutParams)layoutParams).leftMargin    = getIntX(((ViewGroup.MarginLayoutParams)layoutParams).leftMargin);
        ((ViewGroup.MarginLayoutParams)layoutParams).rightMargin   = getIntX(((ViewGroup.MarginLayoutParams)layoutParams).rightMargin);
        ((ViewGroup.MarginLayoutParams)layoutParams).topMargin     = getIntY(((ViewGroup.MarginLayoutParams)layoutParams).topMargin);
        ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin  = getIntY(((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin);
   }
   
   if ( layoutParams != null ) {
	    // If either dimension is MATCH_PARENT or WRAP_CONTENT, only the other, fixed dimension is
	    // scaled by its own axis factor; the flags are negative constants and are left untouched.
	    // Otherwise both dimensions are fixed. Equal width and height are both scaled by minZoom,
	    // so with zoom 1.5/1.2 a 200x200 view becomes 240x240. Unequal ones use their own axes, so
	    // 200x100 becomes 300x120.
	    if((layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) 
	            || (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
	            || (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
	            || (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)){
	       if((layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)&&(layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)){
	          layoutParams.height = getIntY(layoutParams.height);
	        }
	       if((layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT)&&(layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)){
	           layoutParams.width = getIntX(layoutParams.width);
	       }
	    }else if(layoutParams.height == layoutParams.width ){
	         //if image need Scale
	         layoutParams.width  = getMinSize(layoutParams.width );
	         layoutParams.height = getMinSize(layoutParams.height);
	    }else{
	         layoutParams.width  = getIntX(layoutParams.width );
	         layoutParams.height = getIntY(layoutParams.height);
	    }
	}
   
   // Setting the params again makes the view request a new layout, so the edited sizes and margins
   // take effect.
   if(layoutParams != null)
	    view.setLayoutParams(layoutParams);
    
   // Padding uses the same axes as margins and is applied even when the view has no layout params.
   int left  	= getIntX(view.getPaddingLeft());
   int top   	    = getIntY(view.getPaddingTop());
   int right 	= getIntX(view.getPaddingRight());
   int bottom 	= getIntY(view.getPaddingBottom());
   
   view.setPadding(left, top, right, bottom);
   
   if ((view instanceof TextView))
           ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, updatteSize(((TextView)view).getTextSize()));

 }
   
   /**
    * Shrinks text by yZoom but never enlarges it: 30px with yZoom 0.8 gives 24px, while yZoom 1.5
    * leaves 30px. getTextSize returns pixels, which matches COMPLEX_UNIT_PX at the caller.
    */
   public static float updatteSize(float size){
         if(yZoom > 1)
             return 	 size;
         else
              return size * yZoom;
    }
   /**
    * Null-checked entry that scales a single view through setViewadapter without visiting its
    * children.
    */
   public static void setadapter(View view) {

       if(view == null) {
	           System.out.println("setadapter view为null");
	            return;
      }
        setViewadapter(view);
   }
 
   /**
    * Recursively scales every descendant of viewGroup but not viewGroup itself. A nested ViewGroup
    * is scaled as a view before its own children are walked, and a null group does nothing.
    */
   public static void setViewGroupadapter(ViewGroup viewGroup) {
	       View child;
	 	if (viewGroup != null) {
	 	            int count = viewGroup.getChildCount();
	 	            for (int j = 0; j < count; j++) {
	 	                child = viewGroup.getChildAt(j);
	 	                if ((child instanceof ViewGroup)) {
	 	                	setViewadapter(child);
	 	                	setViewGroupadapter((ViewGroup)child);
	 	                } else {
	 	                	setViewadapter(child);
	 	                }
	 	            }
	 	}
 }
    

   
}
