/*
 * Reuses the Cls6.n1.Ent15 info dialog unchanged for training Ent6 by inheriting it and forwarding
 * the Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;

/**
 * Info dialog of Cls.Plns.Cls5.n1.Ent6: the same list as DialogInfoClases6Nivel1Entreno15.
 */
public class DialogInfoClases5Nivel1Entreno6 extends DialogInfoClases6Nivel1Entreno15 {

    /**
     * The M and P screens of Ent6 call this with themselves as the Context.
     */
    public DialogInfoClases5Nivel1Entreno6(Context context) {
        super(context);
    }
}
