/*
 * Reuses the Clases11 Entreno_4 DialogInfoWeider under this package, only forwarding the Context
 * to the Clases10 Entreno_4 class it extends.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4;

import android.content.Context;

public class DialogInfoWeider extends com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider {
    public DialogInfoWeider(Context context) {
        super(context);
    }
}
