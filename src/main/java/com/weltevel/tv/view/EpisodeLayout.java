/*
 * Shows a list of episodes as two rows: a row of group tabs, each covering up to ten consecutive
 * episodes, and a row holding the episodes of the chosen group. setData splits the list with
 * subList and builds one tab per group. Clicking a tab marks it active and rebuilds the episode
 * row from that group. Clicking an episode marks it active and hands it to the listener.
 * parentList and childrenList hold the current tab and episode views so the active mark can be
 * cleared across them, and setData selects the first tab itself once it has built them.
 */
package com.weltevel.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltevel.tv.R;
import com.weltevel.tv.api.bean.VideoEpisodeBean;

import java.util.ArrayList;
import java.util.List;

public class EpisodeLayout extends RelativeLayout {

    /**
     * Episodes per group tab; setData passes it to subList as the group size.
     */
    private final int GROUP_SIZE = 10;
    /**
     * Both rows are found by id in the inflated layout: top receives the episode items and bottom
     * receives the group tabs.
     */
    private LinearLayout top;
    private LinearLayout bottom;

    /**
     * Tab TextViews for the current data, in group order; setData clears and refills it, and a tab
     * click walks it to reset the activated state.
     */
    private List<View> parentList = new ArrayList<>();
    /**
     * Episode TextViews of the group now shown; each tab click rebuilds it, and an episode click
     * walks it to reset the activated state.
     */
    private List<View> childrenList = new ArrayList<>();

    public EpisodeLayout(Context context) {
        this(context, null);

    }

    public EpisodeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpisodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this as the root attaches the layout's views to this view, so the
        // findViewById calls below only work after it.
        LayoutInflater.from(context).inflate(R.layout.layout_episode, this);
        top = (LinearLayout) findViewById(R.id.child);
        bottom = (LinearLayout) findViewById(R.id.parent);
    }

    /**
     * Replaces all tabs and episodes with those built from dataList; any Throwable thrown while
     * building is printed and swallowed, leaving whatever views were already added.
     */
    public void setData(ArrayList<VideoEpisodeBean> dataList, OnItemClickListener onItemClickListener) {

        try {
            ArrayList<ArrayList<VideoEpisodeBean>> caiList = subList(dataList, GROUP_SIZE);
            // Old tabs, items and their lists are cleared before new ones are added, so repeated
            // calls don't stack views.
            parentList.clear();
            bottom.removeAllViews();
            top.removeAllViews();
            childrenList.clear();
            for (int caiIndex = 0; caiIndex < caiList.size(); caiIndex++) {
               final ArrayList<VideoEpisodeBean> cai = caiList.get(caiIndex);
                String title = "";
                // A group of two or more is titled with the part before the first '-' of its first
                // symbol and the part after the last '-' of its last symbol; e.g. "01-02" through
                // "09-10" gives "01-10", and "1" through "10" gives "1-10".
                if(cai.size() >= 2) {
                    try {
                        String[] start = cai.get(0).symbol.split("-");
                        String end1 = cai.get(cai.size()-1).symbol;
                        String[] split = end1.split("-");
                        String end = split[0];
                        if(split.length >= 2) {
                            end = split[split.length - 1];
                        }
                        title = String.format("%s-%s", start[0], end);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        title = String.format("%s-%s", cai.get(0).symbol, cai.get(cai.size()-1).symbol);
                    }
                } else if(cai.size() == 1){
                    title = cai.get(0).symbol;
                }
                // With a null root, the layout attributes on the item's own root are not applied,
                // and bottom gives the view default params in addView.
                View parent = LayoutInflater.from(getContext()).inflate(R.layout.episode_group, null);
                TextView parent_item = parent.findViewById(R.id.parent_item);
                parent_item.setText(title);
                parentList.add(parent_item);
                bottom.addView(parent);
                // Each listener captures its own group cai, so a tab only ever rebuilds the ten or
                // fewer episodes of that group.
                parent_item.setOnClickListener((View v) -> {
                    for (int i = 0; i < parentList.size(); i++) {
                        parentList.get(i).setActivated(false);
                    }
                    v.setActivated(true);

                    // Clearing the views and childrenList together keeps the list in step with
                    // what top shows.
                    top.removeAllViews();
                    childrenList.clear();

                    for (int i = 0; i < cai.size(); i++) {
                        final VideoEpisodeBean episode = cai.get(i);
                        View children = LayoutInflater.from(getContext()).inflate(R.layout.episode_item, null);
                        TextView child_item = children.findViewById(R.id.child_item);
                        child_item.setText(episode.symbol);
                        childrenList.add(child_item);
                        top.addView(children);
                        child_item.setOnClickListener((View v2) -> {
                            for (int j = 0; j < childrenList.size(); j++) {
                                childrenList.get(j).setActivated(false);
                            }
                            v2.setActivated(true);
                            // onItemClickListener is called without a null check, so setData needs
                            // a non-null listener before any episode is clicked.
                            onItemClickListener.OnItemClick(episode);
                        });
                    }
                });
            }
            // callOnClick runs the same listener as a real click, so the first tab is activated
            // and its episodes are shown straight after setData.
            if (parentList != null && parentList.get(0) != null) {
                parentList.get(0).callOnClick();
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    // Splits the list into consecutive groups of GROUP_SIZE items
    private <T> ArrayList<ArrayList<T>> subList(ArrayList<T> dataList, int GROUP_SIZE) {
        ArrayList<ArrayList<T>> caiList = new ArrayList<>();
        // A non-positive size returns the whole list as the only group.
        if (GROUP_SIZE <= 0) {
            caiList.add(dataList);
            return caiList;
        }
        int size = dataList.size();
        // Counts one group more than the number of full groups; e.g. 25 items give 3 groups of 10,
        // 10 and 5, while 20 items give 3 groups with an empty last one, which is removed below.
        int caiSize = dataList.size() / GROUP_SIZE + 1;
        for (int i = 0; i < caiSize; i++) {
            ArrayList<T> cai = new ArrayList<>();
            for (int j = i * GROUP_SIZE; j < (i + 1) * GROUP_SIZE; j++) {
                // Indices past the end are skipped, so only the last group can be short.
                if (j < size) {
                    cai.add(dataList.get(j));
                }
            }
            caiList.add(cai);
        }
        // Drops the empty trailing group left when the size divides evenly; an empty input
        // therefore yields an empty result.
        if (caiList.get(caiList.size() - 1).size() == 0) {
            caiList.remove(caiList.size() - 1);
        }
        return caiList;
    }


    /**
     * Receives the episode whose item was clicked.
     */
    public interface OnItemClickListener {
        void OnItemClick(VideoEpisodeBean episode);
    }
}
