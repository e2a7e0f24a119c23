/*
 * Inflates the static default_fragment layout and holds no data or state; attachToRoot is false
 * because the fragment manager adds the view to container itself.
 */
package com.cyvitro.hudlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitro.H4.R;

/**
 * The idle page of the voice screen: what the user can say.
 */
public class DefaultFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.default_fragment, container, false);
    }
}
