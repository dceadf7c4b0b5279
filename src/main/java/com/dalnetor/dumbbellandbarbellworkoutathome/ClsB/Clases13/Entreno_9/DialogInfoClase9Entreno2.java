/*
 * Reuses the Clases10 Entreno_6 dialog of the same name under this package, only forwarding the
 * context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9;

import android.content.Context;

public class DialogInfoClase9Entreno2 extends com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2 {
    public DialogInfoClase9Entreno2(Context context) {
        super(context);
    }
}
