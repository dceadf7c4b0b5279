/*
 * Inflates the tools screen and wires its RecyclerView to an AdaptadorMas built with the
 * fragment's context, so the tools list shows as soon as the view is created.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class ToolsFragment extends Fragment {

    private RecyclerView recicladort;
    private GridLayoutManager layoutManagerc;
    private AdaptadorMas adaptadort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mi_rutina, container, false);
        recicladort = (RecyclerView) rootView.findViewById(R.id.reciclador);
        // A span count of 1 lays the grid out as a single column, one tool per row.
        layoutManagerc = new GridLayoutManager(getContext(), 1);
        recicladort.setLayoutManager(layoutManagerc);
        // The adapter keeps this context to start tool activities and build ads, so it is tied to
        // the hosting activity rather than the application.
        adaptadort = new AdaptadorMas(getContext());
        recicladort.setAdapter(adaptadort);
        return rootView;
    }
}
