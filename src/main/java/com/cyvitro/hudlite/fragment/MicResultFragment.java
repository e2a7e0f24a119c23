/*
 * Renders the conversation kept in the static MicStartActivity.mic_result list, one row per entry,
 * aligned by who spoke. The adapter reads that shared list directly on every call. Whoever appends
 * to it must then call updateData for the ListView to redraw. Unlike the contacts list, it does
 * not need an attached activity.
 */
package com.cyvitro.hudlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.MicStartActivity;
import com.cyvitro.hudlite.bean.MicResult;

/**
 * Lists MicStartActivity.mic_result: the user's recognised text (type 0) on the right, the
 * assistant's replies (type 1) on the left.
 */
public class MicResultFragment extends Fragment {
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mic_result_fragment, container, false);
        ListView listView = view.findViewById(R.id.lvResult);
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Safe before the view exists; the list is read again when it is created.
     */
    public void updateData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The list is static, so the count can be read even while the fragment is detached.
            return MicStartActivity.mic_result.size();
        }

        @Override
        public Object getItem(int i) {
            return MicStartActivity.mic_result.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mic_result, viewGroup, false);
            }
            MicResult result = MicStartActivity.mic_result.get(i);
            TextView tvResult = view.findViewById(R.id.tvResult);
            tvResult.setText(result.getResult());
            // Gravity is set on every bind because rows are recycled; otherwise a reused
            // right-aligned row would keep END for an assistant reply. Any type other than 0 is
            // left-aligned.
            tvResult.setGravity(result.getTpye() == 0 ? Gravity.END : Gravity.START);
            return view;
        }
    }
}
