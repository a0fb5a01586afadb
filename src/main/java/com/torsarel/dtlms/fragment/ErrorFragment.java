/*
 * Shows a fixed error screen: the fragment inflates the fragment_error layout and holds no data,
 * arguments or listeners of its own.
 */
package com.torsarel.dtlms.fragment;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsarel.dtlms.R;

public class ErrorFragment extends Fragment {

    public ErrorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_error, container, false);
    }
}
