/*
 * Reuses the Clases10 Entreno_7 dialog of the same name unchanged, passing the Context straight to
 * its constructor.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1;

import android.content.Context;

public class DialogInfoClase9Entreno3 extends com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3 {
    public DialogInfoClase9Entreno3(Context context) {
        super(context);
    }
}
