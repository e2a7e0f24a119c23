/*
 * Backs an ExpandableListView of AMap offline maps. Each OfflineMapProvince is a group, and its
 * getCityList() supplies the children, read live from the list the caller passes in. Each city row
 * shows the name, the size and a Chinese label for its OfflineMapStatus. A tap asks the
 * OfflineMapManager to download that city by name. The adapter also listens for group collapse and
 * expand so the +/- indicator is redrawn. State changes made outside the adapter appear only after
 * notifyDataSetChanged.
 */
package com.cyvitro.hudlite.offlinemap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.cyvitro.H4.R;

import java.util.List;

/**
 * Provinces as groups and their cities as children, with size and download state. A tap on a city
 * that is not yet downloaded starts its download.
 */
public class OfflineListAdapter extends BaseExpandableListAdapter implements
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    /**
     * Shared with the caller and not copied, so edits to it show after notifyDataSetChanged.
     */
    private List<OfflineMapProvince> provinceList;
    private OfflineMapManager amapManager;
    private Context context;

    public OfflineListAdapter(List<OfflineMapProvince> provinceList, OfflineMapManager amapManager, Context context) {
        this.provinceList = provinceList;
        this.amapManager = amapManager;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return provinceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return provinceList.get(groupPosition).getCityList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinceList.get(groupPosition).getCityList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and shift when the list changes; false tells the list view not
        // to rely on them across refreshes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.offline_list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvProvince)).setText(provinceList.get(groupPosition).getProvinceName());
        ((TextView) convertView.findViewById(R.id.tvIndicator)).setText(isExpanded ? "-" : "+");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.offline_list_child, parent, false);
        }
        // The size takes two divisions: a city of 1536000 bytes gives 1536000 / 10240 = 150, then
        // 150 / 100 = 1.5, shown as "1.5M".
        final OfflineMapCity city = (OfflineMapCity) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tvCity)).setText(city.getCity());
        // Megabytes as the downloaded list shows them: bytes / 10240, then / 100.
        float size = city.getSize() / 10240;
        ((TextView) convertView.findViewById(R.id.tvSize)).setText(size / 100 + "M");
        ((TextView) convertView.findViewById(R.id.tvState)).setText(stateText(city.getState()));
        // A new listener is set on every bind because convertView is recycled across cities; it
        // captures this row's city, so a tap acts on the city shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only downloaded cities ignore taps; every other state, including error, pause
                // and new version, starts a download.
                if (city.getState() == OfflineMapStatus.SUCCESS) {
                    return;
                }
                try {
                    amapManager.downloadByCityName(city.getCity());
                    // Marks the city LOADING locally right after the request, so the redraw below
                    // shows "下载中" at once.
                    city.setState(OfflineMapStatus.LOADING);
                    notifyDataSetChanged();
                } catch (AMapException e) {
                    // When the manager rejects the request, the state stays as it was and nothing
                    // is redrawn.
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Maps an OfflineMapStatus to the row's label; any state not listed falls through to "下载".
     */
    private String stateText(int state) {
        switch (state) {
            case OfflineMapStatus.LOADING:
                return "下载中";
            case OfflineMapStatus.UNZIP:
                return "解压中";
            case OfflineMapStatus.WAITING:
                return "等待中";
            case OfflineMapStatus.PAUSE:
                return "已暂停";
            case OfflineMapStatus.SUCCESS:
                return "已下载";
            case OfflineMapStatus.NEW_VERSION:
                return "有更新";
            case OfflineMapStatus.ERROR:
                return "下载失败";
            default:
                return "下载";
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** The group indicator follows isExpanded in getGroupView. */
    @Override
    public void onGroupCollapse(int groupPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding also redraws, so the indicator switches to "-".
        notifyDataSetChanged();
    }
}
