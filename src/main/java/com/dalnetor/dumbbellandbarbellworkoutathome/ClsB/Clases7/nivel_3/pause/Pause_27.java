/*
 * Runs the rest countdown shown before exercise 27 of this giant-set routine. onCreate fills the
 * screen with the exercise title, GIF and banner, then starts a 10-second timer that ticks every
 * 100 ms. The isPaused and isCanceled fields are shared by every timer and button: a tick that
 * finds either one set cancels its own timer, so pausing only has to flip a flag. The continue
 * button builds a fresh timer from timeRemaining, and onStop and onStart reuse that path to pause
 * and resume around the activity leaving the screen. When a timer finishes, or when an arrow
 * button is tapped, control moves to a neighbouring workout activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds; every tick also uses it as the base of the divisor for
     * the progress value.
     */
    private int duration;

    private GifImageView gifImageView;     //////////////////////  GIF  ///////////////
    private TTSManager ttsManager = null;       /////////////   pronunciación ejercicios      ////////////

    private boolean isPaused = false; ////////////////DETENER AL AVANZAR PARA NO SONAR JUNTO AL SIGUIENTE ACTIVITY

    /**
     * Set by the arrow buttons and the exit dialog to mark that this screen is being left; onStop
     * skips its save-and-resume step when this flag or isPaused is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value, so a pause keeps the position already reached.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running; onStart clears it and simulates a tap on
     * continue to restart the countdown.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the exercise before this one, spoken when the left arrow goes back to
     * MainActivity26.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ////////////////////////////////Valores para no mostrar el banner de Adds///////////////
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own file named PREF_FILE, opened with mode 0 (private),
     * separate from the default preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously; its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String itemId ,boolean value) {

        getPreferenceEditObject().putBoolean(itemId , value).commit();

    }

    //////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  /////////////////FIJAR LA ORIENTACIÓN///////////////

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m6_9);

        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        // The GIF name is an asset path read in the block below; the title, description, GIF and
        // video ID are also handed to the detail screen.
        ejercicioGif ="man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);


        ///////////////////////////////////// GIF ////////////////////////////
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the GifImageView; an IOException
            // leaves the view without an animation, and the countdown still starts.
            byte[] b = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(b);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ///////////////////////////////Pintar iconito superior////////

        ImageView ejer1 = findViewById(R.id.ejer27);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ///////////////////////////Imagen variable  -  ImageView////////////

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_07);

        //////////////////////////enviar datos al hacer click/////////

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the details pauses the countdown through isPaused. Coming back does not resume
        // it, because onStop then finds isPaused already set and leaves resumeOnStart false, so
        // the user must tap continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The result rests on the monthly flag alone: when it is true the banner is hidden (the
        // inner biyearly and yearly checks only hide it again), and when it is false an ad is
        // loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        /////////////////PROGRESS BAR ANIMACIÓN AL REVÉS////////////
        TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        // The default preferences hold the "pito" switch, which gates the whistle, and the "voz"
        // switch, which gates spoken text; both are read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_27.this);   /////////////////////Importe SharedPreferences/////////////

        // The value 10 gives durationInMillis = 10,000, a ten-second rest.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as the progress
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created and initialised here, before the timer starts, so that onFinish and the buttons
        // can queue speech on it.
        ttsManager = new TTSManager();  //////////////////////inicializar pronunciación///////////////
        ttsManager.init(Pause_27.this);

        long  durationInMillis = duration * 1000;




        ///////////////////   Decripcion ejercicio  //////////////////

        final ImageView details = (ImageView) findViewById(R.id.buttonInfoClases);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built with this activity as its context; the countdown stays
                // paused until continue is tapped.
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_27.this);

            }
        });

        // Ticks come every 100 ms. Example with duration 10: at 7,300 ms left, the label shows
        // 7,300 / 1000 = 7 and the bar gets 7,300 / (10 × 10) = 73, so the bar runs from 100 down
        // toward 0 over the ten seconds.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing or leaving only sets flags; the first tick that sees them cancels this
                // timer, so timeRemaining keeps the last value written while running.
                if (!isPaused && !isCanceled) {   ////////////Si estoy parado o adelante no continuo en esta activity/////////
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else {
                    cancel();
                }
            }

            // At the natural end the whistle plays and the exercise name is spoken, each as the
            // settings allow, and the bar is emptied. Then MainActivity27 opens with no transition
            // animation, and finishAffinity closes this activity together with the ones below it
            // in the task.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {  ///////////////True porque por defecto tiene que sonar///////////////
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {  ///////////////True porque por defecto tiene que sonar///////////////
                    String txt_texto = ejercicioName; /////////////////////////////////////////////////// Nombre ejercicio ///////////////////////
                    ttsManager.initQueue(txt_texto);
                }

                progressBar.setProgress(0);

                Intent fin = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(fin);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; pausing keeps the countdown from
                // running out behind it.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown too; it resumes only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        /////////////////CONTINUAR RUTINA////////////
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onStart also reaches this handler through performClick, so an automatic resume
                // plays the same spoken cue as a tap.
                if (sharedPref.getBoolean("voz", true)) {  ///////////////True porque por defecto tiene que sonar///////////////
                    String txt_texto = getResources().getString(R.string.sn_weiter); /////////////////////////////////// Pon el weiter///////////////
                    ttsManager.initQueue(txt_texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                ///////////////////El resto igual que al principio///////////////////////////

                long durationInMillis = timeRemaining;

                // Crea una nueva instancia de CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first means a tap while the countdown is still
                    // running does not leave two timers ticking and both opening MainActivity27.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: sounds per settings, empty bar, then
                    // MainActivity27 with finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt_texto = ejercicioName; /////////////////////////////////////////////////// Nombre ejercicio ///////////////////////////
                            ttsManager.initQueue(txt_texto);
                        }

                        progressBar.setProgress(0);

                        Intent fin = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(fin);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /////////////////PAUSAR RUTINA////////////
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {  ///////////////True porque por defecto tiene que sonar///////////////
                    String txt_texto = getResources().getString(R.string.sn_pause); /////////////////////////// PAUSA /////////////////////////
                    ttsManager.initQueue(txt_texto);
                }
            }
        });

        /////////////////Ejercicio Anterior////////////
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the running timer at its next tick, so it does not go
                // on counting after this screen is left, and makes onStop skip its resume
                // bookkeeping.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt_texto = ejercicio0Name;
                    ttsManager.initQueue(txt_texto);
                }

                Intent left = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity() used when the
                // countdown ends.
                finish();

            }
        });
        /////////////////Ejercicio Siguiente////////////
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The right arrow skips the rest of the pause and jumps straight to exercise 27,
                // speaking its name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt_texto = ejercicioName;
                    ttsManager.initQueue(txt_texto);
                }

                Intent left = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    ///////////////////////   Activar GIF al iniciar la Activity  ///////////////
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    ///////////////////  Detener GIF al pararse Activity //////////////////
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is saved for automatic resumption; a countdown the user already
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    //////////////////Cerrar resto de Pantallas////////////////
    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ////////////////////////////////////////////Ventana DIALOG Cerrar////////////////////////////////////
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog at once, so callers only need to construct it. Close
         * and continue both just dismiss it and leave the countdown paused, while exit marks the
         * screen cancelled and returns to Clase7ActivityNivel_3.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses the dialog, and that does not resume the
            // timer either.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes onStop skip its save step, so nothing resumes the countdown
                    // while the activity closes.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_3.class);
                    startActivity(intent);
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

    ///////////////////////////////////////////Adds Banner///////////////////////////////////////////////
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called only when the monthly flag is false. Loads one banner ad with a request that
     * registers DEVICE_ID as a test device; the listener's callbacks are empty, so load and close
     * events have no effect here.
     */
    private void setUpBottomBanner() {

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(DEVICE_ID);
        AdRequest request = builder.build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

            }

            @Override
            public void onAdClosed(){

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle; the null check guards against a layout
        // without the banner view.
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
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
