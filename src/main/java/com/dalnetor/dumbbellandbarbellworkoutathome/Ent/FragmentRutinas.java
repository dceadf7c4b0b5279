/*
 * Builds the routine list screen: it inflates the layout, gives the RecyclerView a layout manager,
 * and attaches an AdaptadorRutinas. The adapter takes the fragment's context, which it uses to
 * start activities and read preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class FragmentRutinas extends Fragment {
    private RecyclerView recicladort;
    private GridLayoutManager layoutManagerc;
    private AdaptadorRutinas adaptadort;



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragmento_recetas, container, false);

        recicladort = root.findViewById(R.id.recicladort);
        // A span count of 1 makes the grid a single-column list.
        layoutManagerc = new GridLayoutManager(getContext(), 1);
        recicladort.setLayoutManager(layoutManagerc);
        // The adapter uses this context to start the routine screens and to read the subscription
        // flags.
        adaptadort = new AdaptadorRutinas(getContext());
        recicladort.setAdapter(adaptadort);


        return root;
    }


}
