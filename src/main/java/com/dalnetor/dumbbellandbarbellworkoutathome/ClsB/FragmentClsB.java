/*
 * Builds the tab's view by inflating fragmento_recetas and finding its recicladort RecyclerView.
 * It then wires a one-column GridLayoutManager and an AdaptadorClsB to that view. The three fields
 * keep these references after onCreateView returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home-screen tab listing the 16 dumbbell and barbell programs (AdaptadorClsB), one per row.
 */
public class FragmentClsB extends Fragment {
    private RecyclerView recicladort;
    private GridLayoutManager layoutManagerc;
    private AdaptadorClsB adaptadort;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would add it a second time.
        View root = inflater.inflate(R.layout.fragmento_recetas, container, false);

        recicladort = root.findViewById(R.id.recicladort);
        layoutManagerc = new GridLayoutManager(getContext(), 1);
        recicladort.setLayoutManager(layoutManagerc);
        adaptadort = new AdaptadorClsB(getContext());
        recicladort.setAdapter(adaptadort);

        return root;
    }
}
