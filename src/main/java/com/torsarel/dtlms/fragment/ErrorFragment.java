package com.torsarel.dtlms.fragment;

import a.a.c.b.n;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsarel.dtlms.R;

/**
 * Shows a fixed error layout; it reads no arguments and holds no state.
 */
public class ErrorFragment extends n {

    public ErrorFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_error, container, false);
        return rootView;
    }
}
