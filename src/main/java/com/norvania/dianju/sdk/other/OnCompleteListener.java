/*
 * Callback with a single no-argument completion method.
 */
package com.norvania.dianju.sdk.other;

public abstract interface OnCompleteListener
{
  public abstract void onComplete();
}
