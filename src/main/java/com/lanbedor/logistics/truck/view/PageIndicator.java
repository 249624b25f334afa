package com.lanbedor.logistics.truck.view;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so an implementation can take the pager's page changes.
 * setOnPageChangeListener supplies a further listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void setViewPager(ViewPager paramViewPager);
  
  public abstract void setViewPager(ViewPager paramViewPager, int paramInt);
  
  public abstract void setCurrentItem(int paramInt);
  
  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener);
  
  public abstract void notifyDataSetChanged();
}
