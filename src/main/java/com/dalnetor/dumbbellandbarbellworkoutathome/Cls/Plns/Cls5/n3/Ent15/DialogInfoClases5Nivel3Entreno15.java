/*
 * Gives training 15 its own info dialog class, which reuses DialogInfoClases5Nivel1Entreno11
 * unchanged.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;

/**
 * Info dialog of Cls.Plns.Cls5.n3.Ent15: the same list as DialogInfoClases5Nivel1Entreno11.
 */
public class DialogInfoClases5Nivel3Entreno15 extends DialogInfoClases5Nivel1Entreno11 {

    /**
     * Only forwards the Context, so any change to the parent class's content also changes this
     * dialog.
     */
    public DialogInfoClases5Nivel3Entreno15(Context context) {
        super(context);
    }
}
