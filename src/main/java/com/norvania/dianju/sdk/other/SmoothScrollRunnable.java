/*
 * Animates a header scroll value from start to target over 190 ms on a Handler. It re-posts itself
 * about every 16 ms and passes each interpolated value to the host's setHeaderScroll. The first
 * run only records the start time and moves nothing. Posting stops once the value reaches target
 * or after cancel.
 */
package com.norvania.dianju.sdk.other;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class SmoothScrollRunnable
  implements Runnable
{
  private final Interpolator interpolator;
  private final int target;
  private final int start;
  private final Handler handler;
  private boolean running;
  private long startTime;
  private int currentValue;
  final PullToRefreshBase host;

  public SmoothScrollRunnable(PullToRefreshBase host, Handler handler, int start, int target)
  {
    this.host = host;
    this.running = true;
    this.startTime = -1L;
    // -1 until the first position is computed, so if target is itself -1 the first run stops at
    // once without scrolling.
    this.currentValue = -1;
    this.handler = handler;
    this.start = start;
    this.target = target;
    this.interpolator = new AccelerateDecelerateInterpolator();
  }

  @Override
  public void run()
  {
    if (this.startTime == -1L)
      this.startTime = System.currentTimeMillis();
    else
    {
      // progress in thousandths over a 190 ms animation
      long progress = Math.max(Math.min(1000L * (System.currentTimeMillis() - this.startTime) / 190L, 1000L), 0L);
      // Distance travelled from start toward target. For example, start 0, target -100 and
      // interpolation 0.5 give distance = round(100 * 0.5) = 50, so currentValue = -50.
      int distance = Math.round((this.start - this.target) * this.interpolator.getInterpolation(progress / 1000.0F));
      this.currentValue = (this.start - distance);
      this.host.setHeaderScroll(this.currentValue);
    }
    // Once progress reaches 1000 the interpolation is 1, currentValue equals target, and no
    // further run is posted.
    if ((this.running) && (this.target != this.currentValue))
      this.handler.postDelayed(this, 16L);
  }

  /**
   * Clears the flag and removes any pending post; a run already executing finishes its step but
   * doesn't post again.
   */
  public void cancel()
  {
    this.running = false;
    this.handler.removeCallbacks(this);
  }
}
