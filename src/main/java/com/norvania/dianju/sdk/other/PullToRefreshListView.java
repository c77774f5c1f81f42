/*
 * Pull-to-refresh container whose refreshable view is an InternalListView that fills its parent
 * and has the android.R.id.list ID. Context-menu info is read from that inner list.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase
{
  public PullToRefreshListView(Context context)
  {
    super(context);
    // Scrolling stays enabled while a refresh runs.
    setDisableScrollingWhileRefreshing(false);
  }

  public ContextMenu.ContextMenuInfo getContextMenuInfo()
  {
    return ((InternalListView)getRefreshableView()).getContextMenuInfo();
  }

  protected final ListView createListView(Context context)
  {
    InternalListView listView = new InternalListView(this, context);
    listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    listView.setId(android.R.id.list);
    return listView;
  }

  @Override
  protected View createRefreshableView(Context context)
  {
    return createListView(context);
  }

  /**
   * Has no effect; the color argument is ignored.
   */
  public void setLoadingIndicatorBackground(int color)
  {
  }
}
