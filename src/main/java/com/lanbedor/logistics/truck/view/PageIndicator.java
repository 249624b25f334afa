/*
 * Contract for an indicator bound to a ViewPager; it is itself a page-change listener and also
 * accepts a separate one through setOnPageChangeListener.
 */
package com.lanbedor.logistics.truck.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void setViewPager(ViewPager view);
  
  public abstract void setViewPager(ViewPager view, int initialPosition);
  
  public abstract void setCurrentItem(int item);
  
  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
  
  public abstract void notifyDataSetChanged();
}
