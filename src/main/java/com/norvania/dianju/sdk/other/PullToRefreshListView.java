package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase
{
  public PullToRefreshListView(Context paramContext)
  {
    super(paramContext);
    // Scrolling stays enabled while a refresh is in progress.
    setDisableScrollingWhileRefreshing(false);
  }

  public ContextMenu.ContextMenuInfo getContextMenuInfo()
  {
    // Works only because InternalListView widens this method to public.
    return ((InternalListView)getRefreshableView()).getContextMenuInfo();
  }

  protected final ListView createListView(Context paramContext)
  {
    InternalListView localInternalListView = new InternalListView(this, paramContext);
    // -1 is MATCH_PARENT for both width and height.
    localInternalListView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    // android.R.id.list
    localInternalListView.setId(16908298);
    return localInternalListView;
  }

  @Override
  protected View createRefreshableView(Context paramContext)
  {
    return createListView(paramContext);
  }

  /**
   * Does nothing; the value passed in is ignored.
   */
  public void setLoadingIndicatorBackground(int paramInt)
  {
  }
}
