/*
 * RecyclerView that fires a load-more callback once it can no longer scroll down. A scroll
 * listener calls checkLoadMore on downward or zero scrolls and when scrolling stops. isLoading
 * blocks further calls until loadMoreComplete runs. noMoreData blocks them until
 * loadMoreComplete(false) or a new listener resets it.
 */
package com.lorverex.smartSealForPhone.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到底部自动加载更多的RecyclerView.
 * 到底时调用一次LoadDataListener.onLoadMore(),加载结束后由调用方调用loadMoreComplete:
 * true表示没有更多数据,不再加载;false表示还可以继续加载.重新设置监听也会恢复加载.
 * 不包装调用方的Adapter
 */
public class AutoRecyclerView extends RecyclerView {
    private LoadDataListener loadDataListener;
    private boolean isLoading;//正在加载,等待loadMoreComplete
    private boolean noMoreData;//没有更多数据

    public AutoRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                //dy为0是布局后的回调(数据变化或跳转位置),内容不满一屏时也会继续加载
                if (dy >= 0) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The idle check catches an end reached by a fling, after which no more scroll
                // events may arrive.
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
        // Resetting both flags lets a new listener load again, even if the old one had reached the
        // end.
        isLoading = false;
        noMoreData = false;
    }

    /**
     * 加载结束
     *
     * @param noMore 是否已经没有更多数据
     */
    public void loadMoreComplete(boolean noMore) {
        isLoading = false;
        noMoreData = noMore;
    }

    private void checkLoadMore() {
        if (loadDataListener == null || isLoading || noMoreData) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        // An empty list never triggers loading; the first page has to be loaded by the caller.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        //不能再向下滚动即已到列表末尾
        if (!canScrollVertically(1)) {
            // Set before the callback, so a scroll event during onLoadMore cannot fire it a second
            // time.
            isLoading = true;
            loadDataListener.onLoadMore();
        }
    }

    public interface LoadDataListener {
        void onLoadMore();
    }
}
