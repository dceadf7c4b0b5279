package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls;

import android.os.Bundle;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * A stretch class's exercise screen (M). The existing ones (C1.w.M3, C1.p.P2 ...) open no info
 * dialog and give the info button no listener, so a tap on it does nothing here either. A subclass
 * gives data().
 */
public abstract class EstM extends ClsM {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.buttonInfoClases).setOnClickListener(null);
    }

    @Override
    protected void info() {
    }
}
