package com.mbg.library;

/**
 * Stand-in for the com.mbg.library pull-to-refresh library (not served by any registry): called
 * when the user pulls a RefreshRelativeLayout down far enough.
 */
public interface ISingleRefreshListener {
    void onRefresh();
}
