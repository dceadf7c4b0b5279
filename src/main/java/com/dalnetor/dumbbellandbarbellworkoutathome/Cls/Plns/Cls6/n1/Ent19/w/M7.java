/*
 * Fixed data for the M step numbered 7 of training Ent19, handed to ClsM through its data and info
 * overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 7 of Cls.Plns.Cls6.n1.Ent19 (z52, 35 s), generated from the chain data.
 */
public class M7 extends ClsM {

    @Override
    protected void data() {
        // ejer7 matches the seventh row, z52; the closing 0 is the value shown for all Ent19
        // screens.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 0);
        // z55 is row 8, the row after z52, as M6 likewise names z52 after z49; 35 is the row's
        // value.
        exercise(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", R.string.z55, 35);
        // P7 comes first and P8 second, carrying this step's number and the next one.
        chain(P7.class, P8.class, Clase6Nivel1Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno19(this);
    }
}
