/*
 * Pull directions a refresh view may allow, each carrying an integer code from 1 to 3.
 */
package com.norvania.dianju.sdk.other;

public enum PullMode
{
  PULL_DOWN_TO_REFRESH(1), PULL_UP_TO_REFRESH(2), BOTH(3);

  private int value;

  private PullMode(int value)
  {
    this.value = value;
  }

  /**
   * Maps 2 and 3 to their modes and every other value, including 1, 0 and negatives, to
   * PULL_DOWN_TO_REFRESH.
   */
  public static PullMode fromValue(int value)
  {
    switch (value)
    {
    case 2:
      return PULL_UP_TO_REFRESH;
    case 3:
      return BOTH;
    default:
      return PULL_DOWN_TO_REFRESH;
    }
  }

  /**
   * BOTH answers true to this method and to supportsPullUp.
   */
  boolean supportsPullDown()
  {
    return (this == PULL_DOWN_TO_REFRESH) || (this == BOTH);
  }

  boolean supportsPullUp()
  {
    return (this == PULL_UP_TO_REFRESH) || (this == BOTH);
  }

  int getValue()
  {
    return this.value;
  }
}
