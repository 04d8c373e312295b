/*
 * Wraps the list's adapter in a Footer that mirrors the inner adapter's changes and adds one
 * loading row after its items while shown. On a downward scroll with the last inner item visible
 * under a LinearLayoutManager and no load pending, it sets loading, shows the row and calls
 * onLoadMore with page raised from 1, so the first request is for page 2. loadMoreComplete clears
 * the flag and hides the row. Show changes are posted, and they are skipped once another adapter
 * has replaced the Footer.
 */
package com.github.ybq.endless;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Endless library (com.github.ybq:Endless), which no registry serves: when the
 * user scrolls a list to its last item, it shows the loading view below the items and asks the
 * listener for the next page, until loadMoreComplete.
 */
public class Endless {

    public interface LoadMoreListener {
        void onLoadMore(int page);
    }

    private static final Map<RecyclerView, Endless> applied = new WeakHashMap<>();
    private final RecyclerView recyclerView;
    private final Footer footer;
    private LoadMoreListener listener;
    private boolean loading;
    private int page = 1;

    private final RecyclerView.OnScrollListener onScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dy > 0 && !loading && listener != null && atEnd()) {
                loading = true;
                footer.show(true);
                listener.onLoadMore(++page);
            }
        }
    };

    private Endless(RecyclerView recyclerView, View loadingView) {
        this.recyclerView = recyclerView;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof Footer) {
            adapter = ((Footer) adapter).inner;
        }
        footer = new Footer(adapter, loadingView);
        recyclerView.setAdapter(footer);
        recyclerView.addOnScrollListener(onScroll);
    }

    /**
     * Takes over the list's adapter; an Endless applied to the same list before stops listening.
     */
    public static Endless applyTo(RecyclerView recyclerView, View loadingView) {
        Endless old = applied.get(recyclerView);
        if (old != null) {
            recyclerView.removeOnScrollListener(old.onScroll);
        }
        Endless endless = new Endless(recyclerView, loadingView);
        applied.put(recyclerView, endless);
        return endless;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public void loadMoreComplete() {
        loading = false;
        footer.show(false);
    }

    private boolean atEnd() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int count = footer.inner.getItemCount();
        return manager instanceof LinearLayoutManager && count > 0
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= count - 1;
    }

    /**
     * The list's own adapter with the loading view as one more row while a page loads.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class Footer extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int FOOTER = Integer.MIN_VALUE;
        private final RecyclerView.Adapter inner;
        private final View loadingView;
        private boolean shown;

        Footer(RecyclerView.Adapter<?> inner, final View loadingView) {
            this.inner = inner;
            this.loadingView = loadingView;
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Changes wait for the list to finish any layout or scroll under way.
         */
        void show(final boolean show) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (shown != show && recyclerView.getAdapter() == Footer.this) {
                        shown = show;
                        if (show) {
                            notifyItemInserted(inner.getItemCount());
                        } else {
                            notifyItemRemoved(inner.getItemCount());
                        }
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? FOOTER : inner.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER) {
                FrameLayout holder = new FrameLayout(parent.getContext());
                holder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(holder) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == FOOTER) {
                if (loadingView.getParent() != null) {
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                }
                ((FrameLayout) holder.itemView).addView(loadingView);
            } else {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (shown ? 1 : 0);
        }
    }
}
