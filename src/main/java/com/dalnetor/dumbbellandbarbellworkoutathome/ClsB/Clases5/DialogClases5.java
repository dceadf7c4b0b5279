/*
 * Shows a cancellable dialog with no title that offers three difficulty rows, and wires each row
 * to open its own level activity for this routine. All of this happens inside the constructor, so
 * a caller only has to create an instance. The context passed in is captured by the click
 * listeners and used both to build the dialog and to start the chosen activity. Picking a level
 * starts that activity but does not dismiss the dialog; only the close icon or the standard cancel
 * gestures remove it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogClases5 {
    public DialogClases5(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Colour value 0 is fully transparent ARGB, so only the custom layout's own background
        // shows around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        LinearLayout levelFacil = dialog.findViewById(R.id.levelFacil);
        LinearLayout levelMedio = dialog.findViewById(R.id.levelMedio);
        LinearLayout levelDificil = dialog.findViewById(R.id.levelDificil);


        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The three rows map to levels 1, 2 and 3 in the order they are declared, and each
        // listener starts its activity through the constructor's captured final context.
        levelFacil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(context, Clase5ActivityNivel_1.class);
                context.startActivity(i);
            }
        });
        levelMedio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(context, Clase5ActivityNivel_2.class);
                context.startActivity(i);
            }
        });
        levelDificil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(context, Clase5ActivityNivel_3.class);
                context.startActivity(i);
            }
        });
        // show() runs last, after every listener is attached, so no row can be tapped before it
        // has a handler.
        dialog.show();
    }
}
