/*
 * Configures DialogClasesN for Clases4 by passing the cuadro_dialogo_tipo_rutina layout and the
 * Clase4ActivityNivel_1, _2 and _3 classes, in that order; it adds no other code.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.DialogClasesN;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogClases4 extends DialogClasesN {
	public DialogClases4(Context context) {
		super(context, R.layout.cuadro_dialogo_tipo_rutina, Clase4ActivityNivel_1.class, Clase4ActivityNivel_2.class, Clase4ActivityNivel_3.class);
	}
}
