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
	 * Both zoom factors start at 0, so any scaling done before setXYZoom turns every size, margin
	 * and padding into 0.
	 */
	public static  float   xZoom = 0.0f;
	public static  float  yZoom = 0.0f;
	public static float minZoom = 0.0f;
	
	public static  int topMargin = 0;
	
	public static  int leftMargin = 0;
	
	public static int screenWidth = 0;
	
	public static int screenHeight = 0;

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
   * The cast truncates toward zero: an x zoom of 0.75 applied to 15 gives 11.25, which becomes 11.
   */
  public static int getIntX(int in_x) {
		return (int)(xZoom * in_x);
	}
  public static  int getMinSize(int in_x) {
		return (int)(minZoom * in_x);
	}
  public static int getIntY(int in_y) {
		return (int)(yZoom * in_y);
	}
   /**
    * minZoom is always the smaller factor. For example, x 1.5 and y 0.8 give a minZoom of 0.8.
    */
   public static   void setXYZoom(float xzoom, float yzoom ) {
		    xZoom      = xzoom;
			yZoom     = yzoom;
			minZoom = (xZoom>yZoom?yZoom:xZoom);
  }

   /**
    * Scales in place from the view's current values, so applying it twice to the same view scales
    * it twice.
    */
   public static  void setViewadapter(View paramView) {
   	if(paramView == null){
	             System.out.printf("setViewadapter", "paramView is null");
   		    return;
   	}

   ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
   // Only margin layout params carry margins. Left and right margins use the x factor, and top and
   // bottom use the y factor.
   if ((localLayoutParams != null) && ((localLayoutParams instanceof ViewGroup.MarginLayoutParams))) {
        ((ViewGroup.MarginLayoutParams)localLayoutParams).leftMargin    = getIntX(((ViewGroup.MarginLayoutParams)localLayoutParams).leftMargin);
        ((ViewGroup.MarginLayoutParams)localLayoutParams).rightMargin   = getIntX(((ViewGroup.MarginLayoutParams)localLayoutParams).rightMargin);
        ((ViewGroup.MarginLayoutParams)localLayoutParams).topMargin     = getIntY(((ViewGroup.MarginLayoutParams)localLayoutParams).topMargin);
        ((ViewGroup.MarginLayoutParams)localLayoutParams).bottomMargin  = getIntY(((ViewGroup.MarginLayoutParams)localLayoutParams).bottomMargin);
   }
   
   if ( localLayoutParams != null ) {
	    // MATCH_PARENT and WRAP_CONTENT are negative flags and must not be multiplied. If either
	    // side uses one, only the fixed side is scaled, on its own axis.
	    if((localLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) 
	            || (localLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
	            || (localLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
	            || (localLayoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)){
	       if((localLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)&&(localLayoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)){
	          localLayoutParams.height = getIntY(localLayoutParams.height);
	        }
	       if((localLayoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT)&&(localLayoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)){
	           localLayoutParams.width = getIntX(localLayoutParams.width);
	       }
	    }else if(localLayoutParams.height == localLayoutParams.width ){
	         //if image need Scale
	         localLayoutParams.width  = getMinSize(localLayoutParams.width );
	         // Equal fixed sides both use minZoom so the view stays square: 100x100 at x 1.5 and y
	         // 0.8 becomes 80x80.
	         localLayoutParams.height = getMinSize(localLayoutParams.height);
	    }else{
	         // Unequal fixed sides are scaled per axis, so their aspect ratio can change.
	         localLayoutParams.width  = getIntX(localLayoutParams.width );
	         localLayoutParams.height = getIntY(localLayoutParams.height);
	    }
	}
   
   // The params are set back so the changed values are applied to the view.
   if(localLayoutParams != null)
	    paramView.setLayoutParams(localLayoutParams);
    
   // Padding follows the same per-axis rule as margins.
   int left  	= getIntX(paramView.getPaddingLeft());
   int top   	    = getIntY(paramView.getPaddingTop());
   int right 	= getIntX(paramView.getPaddingRight());
   int bottom 	= getIntY(paramView.getPaddingBottom());
   
   paramView.setPadding(left, top, right, bottom);
   
   // getTextSize returns pixels, so the new size is set in pixels to keep the units matching.
   if ((paramView instanceof TextView))
           ((TextView)paramView).setTextSize(TypedValue.COMPLEX_UNIT_PX, updatteSize(((TextView)paramView).getTextSize()));

 }
   
   /**
    * Text only ever shrinks. At y zoom 0.5, 30px becomes 15px; at 1.2 it stays 30px.
    */
   public static float updatteSize(float size){
         if(yZoom > 1)
             return 	 size;
         else
              return size * yZoom;
    }
   public static void setadapter(View paramView) {

       if(paramView == null) {
	           System.out.println("setadapter paramView为null");
	            return;
      }
        setViewadapter(paramView);
   }
 
   /**
    * Scales every descendant, each group before its own children, but not the group passed in. A
    * null group does nothing.
    */
   public static void setViewGroupadapter(ViewGroup paramViewGroup) {
	       View localView;
	 	if (paramViewGroup != null) {
	 	            int i = paramViewGroup.getChildCount();
	 	            for (int j = 0; j < i; j++) {
	 	                localView = paramViewGroup.getChildAt(j);
	 	                if ((localView instanceof ViewGroup)) {
	 	                	setViewadapter(localView);
	 	                	setViewGroupadapter((ViewGroup)localView);
	 	                } else {
	 	                	setViewadapter(localView);
	 	                }
	 	            }
	 	}
 }
    

   
}
