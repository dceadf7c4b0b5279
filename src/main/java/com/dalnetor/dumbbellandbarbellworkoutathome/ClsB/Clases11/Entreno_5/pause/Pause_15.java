/*
 * Runs a 60-second rest countdown shown before one workout exercise. The screen shows the exercise
 * title, an animated GIF from assets and an optional banner ad, and plays voice or whistle cues
 * according to default preferences. The timer ticks and the pause, continue, info, share, close
 * and back handlers all coordinate through the isPaused and isCanceled flags and the saved
 * timeRemaining. Pausing only sets a flag and the next tick cancels the timer, while continuing
 * builds a new timer from timeRemaining. When the countdown ends or right is tapped, the screen
 * opens MainActivity15, and left opens MainActivity14; onStop and onStart suspend and resume a
 * running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for the rest period; its state lives in instance fields shared by the anonymous
 * listeners and timers created in onCreate.
 */
public class Pause_15 extends AppCompatActivity{

    /**
     * Name of the private preference file holding the subscription flags, separate from the
     * default preferences used for the sound and voice switches.
     */
    public static final String PREF_FILE ="MyPrfDB";
    //ADMOB
    private AdView mBottomBanner;
    /**
     * Sent with the banner AdRequest built in setUpBottomBanner.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate; every spoken cue is queued through initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; a running timer sees it on its next
     * tick, within 100 ms, and cancels itself, so timeRemaining keeps the last shown value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit dialog; only the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Mode 0 opens the PREF_FILE store with private access.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //VARIABLES PARA LA CLASE-LOS 4 DETALLES QUE TENEMOS ,TITLE-DESCRIPCION-GIF-VIDEO
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is announced when going back to the previous exercise and ejercicioName when
     * going on to the next one; both load the same string here.
     */
    String  ejercicioName,ejercicio0Name, ejercicioDesc,ejercicioGif,ejercicioVideo;
    //VARIABLE THAT USED FOR HOLD THE TIME
    private long timeRemaining = 0;
    /**
     * Replaced by a fresh instance each time continue is pressed, so onStop and the continue
     * handler act on the latest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * then resumes it.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //PARA MANTENER LA ORIENTACION DE LA APP
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

       ejercicio0Name =  getResources().getString(R.string.man_m3_6);
       ejercicioName =  getResources().getString(R.string.man_m3_6);
       ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
       ejercicioGif = "man_m3_6.gif";
       ejercicioVideo = "L47_4VQyXho";

        //PONER EL TITULO DINAMICAMENTE
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // PARA EL GIF ANIMADO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from assets; if the file cannot be opened the
        // exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = findViewById(R.id.ejer15);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        int color1 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        imageView.setColorFilter(color1, PorterDuff.Mode.SRC_IN);

        ImageView imagen_nutricion = (ImageView) findViewById(R.id.image);
        imagen_nutricion.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_clase_pass = ejercicioName;
        final String desc_clase_pass = ejercicioDesc;
        final String gif_clase_pass = ejercicioGif;
        final String video_clase_pass = ejercicioVideo;

        LinearLayout card_people_tips = (LinearLayout) findViewById(R.id.info);
        card_people_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // PASAR LOS DATOS DE LA CLASE SELECCIONADA A OTRA ACTIVIDAD DETALLE DE CLASES
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_clase_pass);
                intent.putExtra("desc",desc_clase_pass);
                intent.putExtra("gif", gif_clase_pass);
                intent.putExtra("video", video_clase_pass);
                startActivity(intent);
            }
        });


        //TENER ADS O NO SOLO PARA LA VERSION GRATUITA
        //------------------------- ADMOB BANNER
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);



        //COMPROBAR EN PREFERENCIAS LA COMPRA DE LA VERSION NO FREE BUY-IN APP
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //SI LO COMPRADO ES MENSUAL SE OCULTA EL BANNER
            mBottomBanner.setVisibility(View.GONE);

            // Nested inside the monthly check, so these reads only happen when the monthly flag is
            // true, and every branch here hides the banner; when the monthly flag is false the ad
            // is loaded whatever the other two flags hold.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //SI LO COMPRADO ES SEMESTRAL SE OCULTA EL BANNER
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //SI LO COMPRADO ES ANUAL SE OCULTA EL BANNER
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //SINO COMPRO NADA VERSION GRATUITA
            setUpBottomBanner();
        }

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches read before the whistle and the
        // voice cues; both count as on when never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; 60 gives a 60000 ms countdown.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // multiplied by 1000 coz it converts it to millisecond
        long millisInFuture = duration * 1000;
        //INFORMACION SOBRE LA RUTINA
        ImageView button_information = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the routine info dialog and pauses; the countdown stays stopped until continue is
        // pressed.
        button_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_15.this);
            }
        });
        //COUNTDOWN PARA EL PROGRESSBAR
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    //aqui se le dan los s hacia atras
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 ms gives 50,
                    // falling toward 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    //save variable which hold the time
                    timeRemaining = millisUntilFinished;
                }else{
                    //stop this timer while paused or canceled
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    // Announces the exercise that comes next.
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                //GO FROM ONE ACTIVITY TO ANOTHER
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, leaving MainActivity15 to carry on the workout.
                finishAffinity();
            }
        }.start();
        //CERRAR LA RUTINA CON EL BOTON HOME
        ImageView button_close = (ImageView) findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //COMPARTIR LA APP
        ImageView button_share = (ImageView) findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store page link as plain text through the system chooser; the
                // countdown pauses meanwhile.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView button_continue = (ImageView) findViewById(R.id.continuar);
        button_continue.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Speaks the resume cue before restarting.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                // Both flags are cleared first, otherwise the new timer's first tick would see
                // them and cancel itself.
                isPaused = false;
                isCanceled = false;

                // Stops any timer still running, so repeated taps never leave two timers updating
                // the bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last saved value: a pause at 42300 ms resumes with 42300 ms
                // left, the text showing 42 and the bar at 70 (42300 / 600 truncated).
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){
                            //aqui se le dan los s hacia atras
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            //save variable which hold the time
                            timeRemaining = millisUntilFinished;
                        }else{

                            cancel();
                        }
                    }
                    // Same ending as the first timer: cues, empty bar, then MainActivity15 with
                    // the task cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        //GO FROM ONE ACTIVITY TO ANOTHER
                        Intent intentn = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intentn);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //BOTON PAUSAR
        final ImageView button_pause = (ImageView) findViewById(R.id.pausa);
        button_pause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer notices it on its next tick and
                // cancels.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });
        //SI HOGE DE IR AL EJERCICIO ANTERIOR
        ImageView left_animation = (ImageView) findViewById(R.id.left);
        left_animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //SI HE PINCHADO EN EL ANTERIOR QUIERE DECIR QUE NO QUIERO SEGUIR EN ESTE ,QUERER VOLVER
                //SE CIERRA EL ACTUAL
                isPaused = true;
                // Setting both flags makes the old timer cancel on its next tick instead of
                // finishing later and opening MainActivity15 on top of the new screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this screen, unlike the countdown end, which uses
                // finishAffinity.
                finish();
            }
        });
        //SI HOGE DE IR AL SIGUIENTE EJERCICIO
        ImageView right_animation = (ImageView) findViewById(R.id.right);
        right_animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //SIN HE PINCHADO EN EL SIGUIENTE QUIERE DECIR QUE NO QUIERO SEGUIR EN ESTE ,QUERER ADELANTAR
                //SE CIERRA EL ACTUAL
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Skips the rest of the pause and opens the exercise directly.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }
    @Override
    protected void onStart(){
        super.onStart();
        //START THE GIF AGAIN
        gifImageView.startAnimation();
        // Set by onStop; resuming goes through the continue button's handler, so it restarts the
        // timer from timeRemaining and, with voice on, speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown still running is interrupted and marked for resumption; one already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is non-null here because onCreate starts it before any onStop can
            // run.
            countDownTimer.cancel();
        }
        //STOP THE GIF
        gifImageView.stopAnimation();
    }
    //PARA CERRAR LA VENTANA SI PINCHO EN HOME
    private class DialogCerrarRutina {
        /**
         * The whole dialog is built and shown in the constructor; callers just create an instance
         * and drop it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it, leaving the countdown paused as
            // the close and continue buttons also do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Cerrar el Cuadro Dialogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags cancellation so a pending tick stops the timer, then leaves for
                    // Clase11ActivityEntreno5.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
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
    //AL PULSAR ATRAS SE MUESTRA EL CUADRO DE DIALOGO EN VEZ DE CERRAR LA APP
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks through the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds the request and starts loading; the listener is attached after loadAd and its
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //LLAMO AL COMANDO CARGAR
        mBottomBanner.loadAd(request);
        //AL CARGAR DEFINIMOS SUS PROPIEDADES
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdLoaded() {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view, also when it is hidden for
        // subscribers.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
