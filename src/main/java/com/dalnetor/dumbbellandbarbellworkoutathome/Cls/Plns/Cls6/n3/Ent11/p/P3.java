/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF, counts down 40 seconds on a text view and a reversed progress bar, and then opens
 * the next exercise screen. Pausing never stops a timer directly; handlers set isPaused or
 * isCanceled, and the next tick sees the flag and cancels its own timer, leaving the last
 * remaining time in timeRemaining. The Continue button builds a fresh timer from that value.
 * onStop and onStart reuse the same path to freeze a running countdown and resume it. Whistle and
 * spoken cues depend on the "pito" and "voz" default preferences, and subscription flags in a
 * separate preference file decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    // Declaramos nustro ProgressBar
    private ProgressBar progressBar;

    // Declaramos nuestro TextView

    private TextView textView;


    // Declaramos el valor duracion de nuestro temporizador

    private int duration;

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Created and initialised in onCreate before any timer or button can queue speech through it.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when moving back to the previous exercise, while ejercicioName is spoken on moving
     * forward or on finishing.
     */
    String ejercicio0Name;

    /**
     * Pause and cancel flags are checked on every tick; when either is set, the running timer
     * cancels itself, so these flags are the only stop signal the handlers send.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it freezes a running countdown, so onStart knows to resume it once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Test device identifier handed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is opened for this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so an unknown item counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean newValue ){
        getPreferenceEditObject().putBoolean(itemName, newValue).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView vb = (ImageView) findViewById(R.id.buttonInfoClases);
        vb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses both the GIF and, at the next tick, the countdown; only
                // the Continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialog = new DialogInfoClases6Nivel3Entreno11(P3.this);
            }
        });

        // ejercicio0Name names the previous exercise and ejercicioName names the current one; both
        // come from string resources.
        ejercicio0Name = getResources().getString(R.string.z33);;
        ejercicioName = getResources().getString(R.string.z38);;
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "8XToAM3I8YE";
        // Final copies of the strings so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Titulo Ejercicio

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif Ejercicio
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and starts the animation; if the asset can't be
        // read, the IOException is swallowed and the screen shows no GIF.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Ejercicios Imagen
        ImageView numEjer = (ImageView) findViewById(R.id.ejer3);
        numEjer.setImageResource(R.drawable.ic_ejercicios);
        numEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Imagen Tipo

        ImageView tipoEjercicio = (ImageView) findViewById(R.id.image);
        tipoEjercicio.setImageResource(R.drawable.clases_06);

        // Info Ejercicio
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and passes the title, description, GIF
        // name and video under the keys "titulo", "desc", "gif" and "video".
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailCtx = new Intent(P3.this, DetailActCls.class);
                detailCtx.putExtra("titulo", title);
                detailCtx.putExtra("desc", desc);
                detailCtx.putExtra("gif", gif);
                detailCtx.putExtra("video", video);
                P3.this.startActivity(detailCtx);
            }
        });

        // Subscripción
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading ads; the biyearly
        // and yearly checks run only when it is true and set the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; every progress calculation below divides by this value.
        this.duration =  Integer.parseInt("40");

        // Creamos una instancia de nuestro ProgressBar

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotamos por 180 grados el ProgressBar
        progressBar.setRotation(180);

        // Creamos una instancia de nuestro TextView

        this.textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity as context before the timer starts, since onFinish and
        // the buttons queue speech through it.
        ttsManager.init(this);

        // 40 seconds becomes 40000 milliseconds for the timer, which ticks every 100 ms.
        long duracion = this.duration  * 1000;

        // Creamos nuestro nuevo CountDownTimer

        countDownTimer = new CountDownTimer(duracion, 100) {


            // Establecemos el método onTick, que se ejecutará cada 100 milisegundos.
            // Este método reclama como parámetro un valor de tipo long que se refiere al tiempo
            // actual en milisegundos, tendremos que dividirlo para 1000 para convertirlo a segundos.

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Ponemos el texto a nuestro TextView, dividiendo el tiempo
                    // actual para 1000 para mostrarlo en segundos.

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Ponemos el progreso actual en el ProgressBar: el tiempo restante
                    // dividido para (duración * 10) da el porcentaje restante

                    int c = (int) (millisUntilFinished / (P3.this.duration * 10));
                    progressBar.setProgress(c);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick after a pause or cancel stops this timer, so timeRemaining
                    // keeps the value from the last active tick.
                    cancel();
                }
            }

            // Establecemos el método onFinish, que se ejecutará cuando nuestro contador
            // se quede sin tiempo y pasa al siguiente ejercicio

            public void onFinish() {
                // The whistle and then the exercise name are queued before the next screen opens.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String cadena = ejercicioName;
                    ttsManager.initQueue(cadena);
                }

                // Vaciamos el ProgressBar

                progressBar.setProgress(0);
                Intent vs = new Intent(P3.this, M3.class);
                startActivity(vs);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so only
                // the next exercise screen remains.
                finishAffinity();
            }

            // Comenzamos nuestro CountDownTimer
        }.start();

        ImageView vb1 = (ImageView) findViewById(R.id.buttonClose);
        vb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog object shows it at once; the countdown pauses on its next
                // tick while the dialog is open.
                P3.DialogCerrarRutina dialogCerrarRutina = new P3.DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView vb2 = (ImageView) findViewById(R.id.buttonShare);
        vb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and nothing here resumes it; the user must press
                // Continue on returning.
                isPaused = true;

                // Plain-text ACTION_SEND with the app's store link, shown through a system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón Continuar
        ImageView vb3 = (ImageView) findViewById(R.id.continuar);
        vb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String cadena = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(cadena);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the time saved at the last active tick rather than from the full 40
                // seconds.
                long duracion = timeRemaining;

                // Creamos nuestro nuevo CountDownTimer

                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick and write the
                    // progress bar at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {

                    // Establecemos el método onTick, que se ejecutará cada 100 milisegundos.
                    // Este método reclama como parámetro un valor de tipo long que se refiere al tiempo
                    // actual en milisegundos, tendremos que dividirlo para 1000 para convertirlo a segundos.

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            // Ponemos el texto a nuestro TextView, dividiendo el tiempo
                            // actial para 1000 para mostrarlo en segundos.

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Ponemos el progreso actual en el ProgressBar: el tiempo restante
                            // dividido para (duración * 10) da el porcentaje restante

                            int c = (int) (millisUntilFinished / (P3.this.duration * 10));
                            progressBar.setProgress(c);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Establecemos el método onFinish, que se ejecutará cuando nuestro contador
                    // se quede sin tiempo y pasa al siguiente ejercicio

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String cadena = ejercicioName;
                            ttsManager.initQueue(cadena);
                        }

                        // Vaciamos el ProgressBar

                        progressBar.setProgress(0);
                        // Same ending as the first timer: cues, empty bar, next exercise, task
                        // cleared.
                        Intent vs = new Intent(P3.this, M3.class);
                        startActivity(vs);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                    // Comenzamos nuestro CountDownTimer
                };
                countDownTimer.start();
            }
        });

        // Botón Pausa
        ImageView vb4 = (ImageView) findViewById(R.id.pausa);
        vb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, and timeRemaining
                // holds the resume point.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String cadena = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(cadena);
                }
            }
        });

        // Botón Anterior Ejercicio
        ImageView vb5 = (ImageView) findViewById(R.id.left);
        vb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the current timer at its next tick, so its onFinish can't open
                // the next screen after navigation.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = ejercicio0Name;
                    ttsManager.initQueue(cadena);
                }
                Intent current = new Intent(P3.this, M2.class);
                startActivity(current);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity call used when the
                // countdown ends.
                finish();
            }
        });

        // Botón Siguiente Ejercicio

        ImageView vb6 = (ImageView) findViewById(R.id.right);
        vb6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set, as on the back button, so the abandoned timer cancels itself
                // instead of firing onFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String cadena = ejercicioName;
                    ttsManager.initQueue(cadena);
                }
                Intent current = new Intent(P3.this, M3.class);
                startActivity(current);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first one after onCreate, where the GIF is already
        // animating.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a Continue press, so resuming after onStop also plays the spoken
            // "continue" cue and builds a fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that was actually running is frozen and marked for resume; one the user
        // had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close-routine dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough to display
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it; as with the close
            // and continue buttons, the timer stays paused until Continue is pressed on the
            // screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView vb = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            vb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so a pending tick stops the timer and onFinish
                    // can't start the next exercise after leaving.
                    isCanceled = true;
                    finish();
                    // Opens the routine's main screen after finishing this one.
                    Intent myIntent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(myIntent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The configured test device receives test ads in place of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the AdView; the null checks cover lifecycle calls made before
        // the banner was looked up.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the ad view's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
