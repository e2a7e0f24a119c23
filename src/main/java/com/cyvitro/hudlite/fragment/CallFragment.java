/*
 * Shows the contacts held in MicStartActivity's contacts list, one row each, numbered from 1, with
 * the contact's name and first number. The adapter keeps no copy of its own. getCount and getItem
 * read the host activity's list on every call, so the owner changes that list and then calls
 * updateData to redraw. The ListView inflates rows once and reuses them.
 */
package com.cyvitro.hudlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.MicStartActivity;
import com.cyvitro.hudlite.bean.MContact;

/**
 * Lists the contacts found for a spoken name, numbered from 1 so the user can say "第N个".
 */
public class CallFragment extends Fragment {
    /**
     * Set in onCreateView, so it stays null until the view exists, which is why updateData checks
     * it.
     */
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_fragment, container, false);
        ListView listView = view.findViewById(R.id.lvContacts);
        adapter = new ContactAdapter();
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

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while the fragment has no activity, so a redraw before attach or after
            // detach shows an empty list and casts no null host.
            MicStartActivity host = (MicStartActivity) getActivity();
            return host == null ? 0 : host.contacts.size();
        }

        @Override
        public Object getItem(int i) {
            // Only reached for positions below getCount, and a non-zero count already required an
            // attached host.
            return ((MicStartActivity) getActivity()).contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when the ListView supplies one; every field is set below, so
            // nothing from its previous position is left.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_call, viewGroup, false);
            }
            // The shown index is i + 1, so the first row reads 1 and "第1个" maps to position 0; a
            // contact with no numbers shows an empty number field.
            MContact contact = (MContact) getItem(i);
            ((TextView) view.findViewById(R.id.tvIndex)).setText(String.valueOf(i + 1));
            ((TextView) view.findViewById(R.id.tvName)).setText(contact.getName());
            ((TextView) view.findViewById(R.id.tvNumber)).setText(
                    contact.getPhoneNumbers().isEmpty() ? "" : contact.getPhoneNumbers().get(0));
            return view;
        }
    }
}
