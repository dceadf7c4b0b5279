package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {


private GifImageView gifImageView;
        private TextView textView;
        private ProgressBar progressBar;
        String ejercicio0Name;
        private int duration;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;

        private SharedPreferences sharedPref;


private TTSManager ttsManager = null;


private boolean isPaused = false;
private boolean isCanceled = false;
private long timeRemaining = 0;
private CountDownTimer countDownTimer;
private boolean resumeOnStart = false;


        /***************************
         *INTEGRANDO LA VERSION PREMIUM
         *******************/
        private AdView mBottomBanner;
public static final String PREF_FILE = "MyPrfDB";

private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
        }

/**
 * A key that was never stored reads as false, so the app treats the user as not subscribed and
 * shows the banner.
 */
public boolean getSubscribeItemValueFromPref(String ID) {
        return getPreferenceObject().getBoolean(ID, false);
        }

/**
 * Mode 0 is MODE_PRIVATE. commit writes synchronously and its boolean result is ignored.
 */
public void saveSubscribeItemValueToPref(String ID, boolean value) {
        getPreferenceEditObject().putBoolean(ID, value).commit();
        }


/*************************FIN PREMIUM***************/

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                    /* Make it vertical, one screen is rotate disable*/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases5Nivel2Entreno12(P5.this);
        }
        });
        // DEFINE LOS EJERCICIOS PROGRAMADOS - ACTUAL, ANTERIOR//
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        /*
         *Con esta instruccion ponemos el nombre del ejercicio en la parte superior */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Carga el GIF del ejercicio desde assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the view stays empty. The start and stop calls in onStart
        // and onStop still run on it.
        try {
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        /*Con esta instruccion cambiamos colores iconos, FILL*/
        ImageView ejer5= (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgMain = (ImageView) findViewById(R.id.image);
        imgMain.setImageResource(R.drawable.clases_05);


// Copies of the exercise values taken here are what the detail screen receives.
final String title = ejercicioName;
final String desc = ejercicioDesc;
final String gif = ejercicioGif;
final String video = ejercicioVideo;

        LinearLayout accederInfo = (LinearLayout) findViewById(R.id.info);
        accederInfo.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(P5.this, DetailActCls.class);
        intent.putExtra("titulo",title);
        intent.putExtra("desc",desc);
        intent.putExtra("gif",gif);
        intent.putExtra("video",video);
        startActivity(intent);
        }

        });

        /***************************
         *INTEGRANDO LA VERSION PREMIUM
         *******************/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); // This line must match your banner view id


        // The banner is hidden only when the monthly flag is true; otherwise an ad request is
        // made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
        mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
        mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
        mBottomBanner.setVisibility(View.GONE);

        } }
        }

        else {
        setUpBottomBanner();
        }
/*************************FIN PREMIUM***************/




        /**********************************CONTRAR TIEMPO DE EJERCICIO*************************************************/
        TextView t = (TextView) findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P5.this);

        String end = "40";
        // The exercise lasts 40 seconds.
        duration = Integer.parseInt(end);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its drawing direction while the value counts down.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        //Creating TTSManager
        ttsManager = new TTSManager();
        // The TTS manager is set up before any countdown or button can queue speech.
        ttsManager.init(this);

        // With duration at 40, this is 40 * 1000 = 40000 ms.
        long duracion_total = duration * 1000;

        // inicializamos el progressBar
        // con la duración total y un Intervalo para actualizar ontick()
        countDownTimer = new CountDownTimer(duracion_total, 100) {

        // En intervalos actualizamos la UI con el tiempo restante
        public void onTick(long millisUntilFinished) {
        // Checked on every 100 ms tick, so pausing, going back, going forward or leaving through
        // the dialog stops this countdown within one tick. A later resume starts a new countdown
        // from timeRemaining.
        if (isPaused || isCanceled) {
        //cancel the timer
        cancel();
        } else {
        // actualiza los textview restantes con  millisUntilFinished
        textView.setText("" + millisUntilFinished / 1000);

        // duration es una constante dada para que el indicador de progreso sea suave
        int progreso = (int) (millisUntilFinished / (duration * 10));
        progressBar.setProgress(progreso);
        // This is the last tick's value, and the continue button resumes from it. If no tick has
        // happened yet, it is still 0.
        timeRemaining = millisUntilFinished;
        }
        }
        // cuando finaliza el tiempo actualiza la UI con el mensaje
        public void onFinish() {

        //Aqui se comprueba el estado del parametro, pitido o sonido del botón
        // por default es siempre true
        if (sharedPref.getBoolean("pito", true)) {
        //Suena PITIDO DEL FINAL
        SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
        String title = ejercicioName;
        ttsManager.initQueue(title);
        }
        progressBar.setProgress(0);
        Intent intent = new Intent(P5.this, M5.class);
        startActivity(intent); // Entrada a la actividad
        P5.this.overridePendingTransition(0,0);
        // finishAffinity also closes the activities below this one in the task, so M5 starts a
        // fresh stack and back cannot return into the finished exercise.
        finishAffinity();

        }
        }.start();


        /* Cuando se da click en el icono de la X */
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
        }
        });

        /* Cuando se da click en el icono compartir */
        ImageView shar = (ImageView) findViewById(R.id.buttonShare);
        shar.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
        });



        /* Cuando se da click en el icono de CONTINUAR */
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View view) {
        if (sharedPref.getBoolean("voz", true)) {
        String title = getResources().getString(R.string.sn_weiter);
        ttsManager.initQueue(title);
        }
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;

        // The resumed countdown uses the same flags and progress formula as the first one. The bar
        // keeps scaling against the full duration, not against the time left.
        long duracion_restante = timeRemaining;

        // inicializamos el progressBar
        // con la duración restante y un Intervalo para actualizar ontick()
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duracion_restante, 100) {

        // En intervalos actualizamos la UI con el tiempo restante
        public void onTick(long millisUntilFinished) {
        if (isPaused || isCanceled) {
        //cancel the timer
        cancel();
        } else {

        // actualiza los textview restantes con  millisUntilFinished
        textView.setText("" + millisUntilFinished / 1000);

        // duration es una constante dada para que el indicador de progreso sea suave
        int progreso = (int) (millisUntilFinished / (duration * 10));
        progressBar.setProgress(progreso);
        timeRemaining = millisUntilFinished;
        }
        }
        // cuando finaliza el tiempo actualiza la UI con el mensaje
        public void onFinish() {

        if (sharedPref.getBoolean("pito", true)) {
        //Suena PITIDO DEL FINAL
        SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String title = ejercicioName;
            ttsManager.initQueue(title);
        }
        progressBar.setProgress(0);
        Intent intent = new Intent(P5.this, M5.class);
        startActivity(intent); // Entrada a la actividad
        P5.this.overridePendingTransition(0,0);
        finishAffinity();

        }
        }.start();
        }
        });

        /* Cuando se da click en el icono de la PAUSA */
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        if (sharedPref.getBoolean("voz", true)) {
        String title = getResources().getString(R.string.sn_pause);
        ttsManager.initQueue(title);
        }
        }
        });




        /* Cuando se da click en el icono tipo BACK , es decir atras */
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {


@Override
public void onClick(View view) {
        // Both flags are set before leaving, so the running countdown stops at its next tick and
        // does not start the next screen on its own.
        isPaused = true;
        isCanceled = true;

        // Aqui se comprueba el estado del parametro, pitido o sonido del botón
        // por default es siempre true
        if (sharedPref.getBoolean("voz", true)) {
        String title = ejercicio0Name;
        ttsManager.initQueue(title);
        }
        Intent intent = new Intent(P5.this, M4.class);
        startActivity(intent); // Entrada a la actividad
        P5.this.overridePendingTransition(0,0);
        finish();

        }
        });



        /* Cuando se da click en el icono tipo NEXT , es decir ir adelante */
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View view) {
        // Same as back: the countdown is stopped first so it does not also open M5 when it runs
        // out.
        isPaused = true;
        isCanceled = true;

        // Aqui se comprueba el estado del parametro, pitido o sonido del botón
        // por default es siempre true
        if (sharedPref.getBoolean("voz", true)) {
        String title = ejercicioName;
        ttsManager.initQueue(title);
        }
        // Entrada a la actividad
        Intent intent = new Intent(P5.this, M5.class);
        startActivity(intent);
        P5.this.overridePendingTransition(0,0);
        finish();

        }
        });
        }



@Override
protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible; onStop halts it again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
        }


@Override
protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
        }

@Override
public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
        }


/**
 * The constructor builds and shows the dialog by itself, so callers never keep the instance.
 * Closing it with the X or continue leaves isPaused set, and the countdown only restarts from the
 * continue icon.
 */
private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        /* Sale de la rutina y vuelve a la pantalla de la clase */
        buttonSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This marks the workout as cancelled before finishing, so no paused countdown is
                // treated as still running.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), C5N2E12.class));
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)          // add your phone DEVICE_ID -
        .build();

        mBottomBanner.loadAd(adRequestBanner);

        mBottomBanner.setAdListener(new AdListener(){
@Override
public void onAdLoaded(){
        }
        @Override
        public void onAdClosed() {
        }

        });
        }

        /** Called when returning to the activity */
@Override
public void onResume() {
        super.onResume();
        // The banner is looked up from the layout in onCreate, so these calls are skipped only if
        // that lookup returned null.
        if (mBottomBanner != null) {
        mBottomBanner.resume();
        }
        }

        /** Called when leaving the activity */
@Override
public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
        mBottomBanner.pause();
        }
        }

        /** Called before the activity is destroyed */
@Override
public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
        mBottomBanner.destroy();
        }
        }

public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";     //Remember to change to your phoneID

}
