package com.dalnetor.dumbbellandbarbellworkoutathome.Est;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home-screen tab for stretching: one row that opens RutEst, the screen holding the stretching
 * routines and the guided stretch classes.
 */
public class FragmentEst extends Fragment {

    private LinearLayout buttonEst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_est, container, false);

        buttonEst = (LinearLayout) root.findViewById(R.id.buttonEst);
        buttonEst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), RutEst.class));
            }
        });

        return root;
    }
}
