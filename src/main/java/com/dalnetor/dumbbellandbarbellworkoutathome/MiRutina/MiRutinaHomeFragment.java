/*
 * Inflates the routine layout and shows the day list in its RecyclerView. A one-column grid stacks
 * the rows like a vertical list.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MiRutinaHomeFragment extends Fragment {

    private RecyclerView recycler;
    private GridLayoutManager layoutManager;
    private AdaptadorMiRutina adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vista=inflater.inflate(R.layout.fragment_mi_rutina,container,false);

        recycler=vista.findViewById(R.id.reciclador);
        layoutManager=new GridLayoutManager(getContext(),1);
        recycler.setLayoutManager(layoutManager);
        // The adapter receives the fragment's context, which it later uses to launch screens, read
        // subscription preferences and load ads.
        adapter=new AdaptadorMiRutina(getContext());
        recycler.setAdapter(adapter);

        return vista;


    }

}
