/*
 * Reuses the dialog of plan 6, level 1, training 12 unchanged. The constructor only forwards its
 * Context, so this training's info shows whatever that class lists.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;

/**
 * Info dialog of Cls.Plns.Cls5.n1.Ent1: the same list as DialogInfoClases6Nivel1Entreno12.
 */
public class DialogInfoClases5Nivel1Entreno1 extends DialogInfoClases6Nivel1Entreno12 {

    public DialogInfoClases5Nivel1Entreno1(Context context) {
        super(context);
    }
}
