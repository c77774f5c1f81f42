/*
 * Callback that the wall's header uses to leave the wall when back is pressed on its first page.
 */
package com.norvania.dianju.sdk.other;

public interface BackListener {
    public void onBack();
}
