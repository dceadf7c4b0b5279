package com.dalnetor.dumbbellandbarbellworkoutathome.Tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Calorie calculator: shows a dialog on construction. From sex, age, weight (kg) and height (cm)
 * it gives the basal calories of the Mifflin-St Jeor equation times the factor of the chosen
 * activity level, in kcal per day.
 */
public class CuadroDialogo {

    // One factor per item of R.array.niveles_actividad, in the same order.
    static final double[] FACTORES = {1.2, 1.375, 1.55, 1.725, 1.9};

    public CuadroDialogo(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.cuadro_dialogo_calorias);

        final RadioButton hombre = (RadioButton) dialog.findViewById(R.id.radioHombre);
        final EditText edad = (EditText) dialog.findViewById(R.id.edad);
        final EditText peso = (EditText) dialog.findViewById(R.id.peso);
        final EditText altura = (EditText) dialog.findViewById(R.id.altura);
        final Spinner actividad = (Spinner) dialog.findViewById(R.id.actividad);
        final TextView resultado = (TextView) dialog.findViewById(R.id.resultado);
        Button calcular = (Button) dialog.findViewById(R.id.calcular);
        Button buttonCerrar = (Button) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        calcular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultado.setText("");
                Double e = leer(edad);
                Double p = leer(peso);
                Double a = leer(altura);
                if (e == null || p == null || a == null) {
                    return;
                }
                double basal = 10 * p + 6.25 * a - 5 * e + (hombre.isChecked() ? 5 : -161);
                long kcal = Math.round(basal * FACTORES[actividad.getSelectedItemPosition()]);
                resultado.setText(kcal + " kcal");
            }
        });
        dialog.show();
    }

    /**
     * The field's number, or null with an error on the field when it is empty or not a number.
     * ComCorporalActivity reads its fields with it too.
     */
    public static Double leer(EditText campo) {
        String texto = campo.getText().toString().trim();
        if (texto.isEmpty()) {
            campo.setError(campo.getContext().getString(R.string.campo_vacio));
            return null;
        }
        try {
            return Double.valueOf(texto.replace(',', '.'));
        } catch (NumberFormatException ex) {
            campo.setError(campo.getContext().getString(R.string.dato_no_valido));
            return null;
        }
    }
}
