/*
 * Contract for pager adapters that supply an icon resource for each page.
 */
package com.lanbedor.logistics.truck.view;

public interface IconPagerAdapter
{
  
  int getIconResId(int index);
  
  int getCount();
}
