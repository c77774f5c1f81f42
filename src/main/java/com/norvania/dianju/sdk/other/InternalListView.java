/*
 * A ListView that sends its setEmptyView calls to the owning PullToRefreshListView.
 * setEmptyViewInternal still reaches ListView's own empty-view handling, so the owner decides
 * where an empty view is placed.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

class InternalListView extends ListView
  implements EmptyViewSetter
{
  final PullToRefreshListView pullToRefreshListView;

  public InternalListView(PullToRefreshListView pullToRefreshListView, Context context)
  {
    super(context);
    this.pullToRefreshListView = pullToRefreshListView;
  }

  @Override
  public ContextMenu.ContextMenuInfo getContextMenuInfo()
  {
    return super.getContextMenuInfo();
  }

  @Override
  public void setEmptyView(View emptyView)
  {
    this.pullToRefreshListView.setEmptyView(emptyView);
  }

  @Override
  public void setEmptyViewInternal(View emptyView)
  {
    super.setEmptyView(emptyView);
  }
}
