/*
 * Interface for a page indicator that follows a ViewPager: it binds to a pager, can jump to an
 * item, redraws on data changes and passes page events on to another listener.
 */
package com.solromex.tjnm.widgets.jazzviewpager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void setViewPager(ViewPager view);

  public abstract void setViewPager(ViewPager view, int initialPosition);

  public abstract void notifyDataSetChanged();

  public abstract void setCurrentItem(int item);

  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
