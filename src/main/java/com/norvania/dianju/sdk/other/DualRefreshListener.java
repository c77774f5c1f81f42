/*
 * Callback with one method for each refresh direction, pull-down and pull-up.
 */
package com.norvania.dianju.sdk.other;

public abstract interface DualRefreshListener
{
  public abstract void onPullDownRefresh();

  public abstract void onPullUpRefresh();
}
