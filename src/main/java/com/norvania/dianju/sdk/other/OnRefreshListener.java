/*
 * Callback with a single no-argument refresh method.
 */
package com.norvania.dianju.sdk.other;

public abstract interface OnRefreshListener
{
  public abstract void onRefresh();
}
