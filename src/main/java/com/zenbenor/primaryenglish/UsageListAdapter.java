/*
 * Binds wndUsage.CustomUsageStats entries to usage_row views: the app name looked up from the
 * package, its foreground time in minutes or in hours and minutes, and its icon. The setter only
 * swaps the list reference, so the RecyclerView shows new rows once it is notified of the change.
 */
package com.zenbenor.primaryenglish;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of wndUsage: each app's icon, name and foreground minutes.
 */
public class UsageListAdapter extends RecyclerView.Adapter<UsageListAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before the first setCustomUsageStatsList; a null passed
     * there would make getItemCount throw.
     */
    private List<wndUsage.CustomUsageStats> mCustomUsageStatsList = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mAppIcon;
        final TextView mAppName;
        final TextView mAppTime;

        public ViewHolder(View v) {
            super(v);
            mAppIcon = v.findViewById(R.id.app_icon);
            mAppName = v.findViewById(R.id.app_name);
            mAppTime = v.findViewById(R.id.app_time);
        }
    }

    public void setCustomUsageStatsList(List<wndUsage.CustomUsageStats> customUsageStats) {
        mCustomUsageStatsList = customUsageStats;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.usage_row, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        wndUsage.CustomUsageStats stats = mCustomUsageStatsList.get(position);
        String strPackName = stats.usageStats.mPackageName;
        String strName = util.getProgramNameByPackageName(viewHolder.itemView.getContext().getPackageManager(), strPackName);
        viewHolder.mAppName.setText(strName.length() > 0 ? strName : strPackName);
        // whole minutes, as wndUsage counts them
        long nMinutes = stats.usageStats.mTotalTimeInForeground / 1000 / 60;
        String strTime = nMinutes + "分钟";
        // Strictly more than 60: 60 minutes still reads 60分钟, 95 becomes 1小时 35分钟, 125 becomes 2小时
        // 5分钟.
        if (nMinutes > 60)
            strTime = (nMinutes / 60) + "小时 " + (nMinutes % 60) + "分钟";
        viewHolder.mAppTime.setText(strTime);
        viewHolder.mAppIcon.setImageDrawable(stats.appIcon);
    }

    @Override
    public int getItemCount() {
        return mCustomUsageStatsList.size();
    }
}
