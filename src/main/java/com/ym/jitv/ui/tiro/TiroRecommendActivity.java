/*
 * Lists recommended programmes in a two-column grid. initData sends one request, and onSuccess
 * parses the reply into playInfos on the UI thread. The adapter reads that same list for its item
 * count and rows. A tap on an item or on the skip text goes through openSearch, which starts the
 * next guide screen and finishes this one. Replies are told apart by request code, so callbacks
 * for other requests are dropped.
 */
package com.ym.jitv.ui.tiro;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.ImageLoaderUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.PhonePlayInfo;
import com.ym.jitv.Model.RecPageInfo;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.adapter.BaseRecyclerAdapter;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导第一页：展示后台推荐的节目（selectNewRecommend.action）。
 * Picking a programme opens TiroSearchActivity with it under the extra "test", so it can be played
 * once a box is connected; skipping opens TiroSearchActivity without it.
 */
public class TiroRecommendActivity extends BaseActivity implements HttpCallback {

    private RecyclerView recommendList;
    private RecommendAdapter adapter;
    /**
     * Shared by the adapter, the click listener and the HTTP callbacks; it is changed only inside
     * runOnUiThread and always followed by notifyDataSetChanged, so the grid never works from a
     * stale size.
     */
    private List<PhonePlayInfo> playInfos = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_tiro_recommend;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initView() {
        findView(R.id.tv_skip_tiro_recommend_ac).setOnClickListener(this);
        recommendList = findView(R.id.rv_tiro_recommend_ac);
        recommendList.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new RecommendAdapter();
        recommendList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // The position can be -1 (no adapter position) or lie beyond a list that a later
                // reply has just shortened, so it is checked before indexing.
                if (position >= 0 && position < playInfos.size()) {
                    openSearch(playInfos.get(position));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The URL's hashCode is used as the request code; onSuccess and onFailure compare against
        // the same value.
        HttpHelper.request(liteHttp, ApiUrls.recommendUrl, ApiUrls.recommendUrl.hashCode(), this);
    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this)
                .withTitle("为你推荐")
                .withBackground(R.color.titlebar_bg)
                .build();
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View view, int id) {
        switch (id) {
            case R.id.tv_skip_tiro_recommend_ac:// 跳过
                openSearch(null);
                break;
            default:
                break;
        }
    }

    /**
     * 进入搜索电视页面，playInfo 为空时不带节目
     */
    private void openSearch(PhonePlayInfo playInfo) {
        Intent intent = new Intent(this, TiroSearchActivity.class);
        if (playInfo != null) {
            intent.putExtra("test", playInfo);
        }
        startActivity(intent);
        // Finishing removes this page from the back stack, so both the skip path and the pick path
        // move the guide forward and back does not return here.
        finish();
    }

    @Override
    public void onSuccess(int requestCode, final String data) {
        if (requestCode != ApiUrls.recommendUrl.hashCode()) {
            return;
        }
        // The list change and the notify both run on the main thread, whatever thread the callback
        // arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecPageInfo pageInfo = null;
                try {
                    pageInfo = JsonUtils.fromJson(data, RecPageInfo.class);
                } catch (RuntimeException e) {
                    Logger.e("推荐节目解析失败：" + e);
                }
                // Clearing first makes a repeated reply replace the items instead of appending
                // duplicates.
                playInfos.clear();
                if (pageInfo != null && pageInfo.getList() != null) {
                    playInfos.addAll(pageInfo.getList());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFailure(int requestCode, c exception, int statusCode) {
        if (requestCode != ApiUrls.recommendUrl.hashCode()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure leaves whatever playInfos already holds on screen and only shows this
                // toast.
                Toast.makeText(TiroRecommendActivity.this, "获取推荐节目失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class RecommendAdapter extends BaseRecyclerAdapter<RecommendAdapter.RecommendViewHolder> {

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            PhonePlayInfo info = playInfos.get(position);
            viewHolder.nameText.setText(info.getName());
            // An empty image URL skips loading, and the ImageView keeps whatever drawable it
            // already has.
            if (!TextUtils.isEmpty(info.getImgUrl())) {
                ImageLoaderUtils.displayImage(info.getImgUrl(), viewHolder.picView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecommendViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tiro_recommend, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count comes from the same list that bindItem indexes, so positions passed to
            // bindItem are always within range after a notify.
            return playInfos.size();
        }

        public class RecommendViewHolder extends RecyclerView.ViewHolder {
            private ImageView picView;
            private TextView nameText;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                picView = (ImageView) itemView.findViewById(R.id.iv_pic_item_tiro_recommend);
                nameText = (TextView) itemView.findViewById(R.id.tv_name_item_tiro_recommend);
            }
        }
    }
}
