/*
 * Runs one timed exercise screen of a giant-set workout: it shows an exercise animation loaded
 * from assets, counts down 35 seconds on a seconds label and a rotated progress bar, then opens
 * the following pause screen. The listeners and the timers share two flags, isPaused and
 * isCanceled, and setting either makes a running CountDownTimer cancel itself on its next tick.
 * timeRemaining keeps the last ticked value, so the continue button can build a fresh timer from
 * there. onStop and onStart pair through resumeOnStart to halt a running countdown when the screen
 * leaves view and restart it on return. Spoken and whistle cues follow the default preferences
 * "voz" and "pito", and the bottom banner is hidden when any of three subscription flags is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends  AppCompatActivity {

    /**
     * Exercise title, description, asset file name, video id and the name of the following
     * exercise. They are set once in onCreate and reused by the info screen and the spoken cues.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Full countdown length in seconds. The progress formula divides by duration * 10, so a zero
     * here would throw ArithmeticException on the first tick.
     */
    private int duration;
    /**
     * Both flags are read by every tick of whichever timer is running. Once either is true, the
     * tick calls cancel() instead of updating, so a pause takes effect within about one 100 ms
     * tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a countdown that is still running, so that onStart
     * knows to resume it.
     */
    private boolean resumeOnStart = false;

    // Ads
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file holding subscription flags keyed by product id. It is separate from
     * the default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so the banner is shown unless a flag was
     * explicitly saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";
        ejercicioNext = getString(R.string.man_m1_21);

        ImageView gradate = (ImageView)findViewById(R.id.image);
        gradate.setImageResource(R.drawable.clases_b_01);
        TextView txtTitulo = (TextView)findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole GIF is read into memory first. An IOException
        // is swallowed, which leaves the view blank while the timer and buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so that the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView iconoShowInfo = (ImageView) findViewById(R.id.ejer19);
        iconoShowInfo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoPlusGif = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen only sets isPaused. Because the flag is already true when
        // onStop runs, resumeOnStart stays false, and the countdown stays stopped on return until
        // continue is pressed.
        infoPlusGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity19.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so durationMillis below is 35000.
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        ImageView buttonDialogInfoGiantSet = (ImageView) findViewById(R.id.buttonInfoClases);
        // Behaves like the info area: it stops the animation and pauses the countdown before
        // showing the giant-set dialog.
        buttonDialogInfoGiantSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity19.this);
            }
        });


        // Load and show ads
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription keys is true in PREF_FILE;
        // otherwise the ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        //Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue rebuilds the timer from timeRemaining. Both flags are cleared before the new
        // timer starts, because otherwise its first tick would cancel it. The old timer is
        // canceled first, so two timers never update the views at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String sizeTime = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(sizeTime);
                            // Remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Worked example with duration 35: the divisor is 350, so 17500 ms
                            // left gives 50 and 35000 ms gives 100, which runs the bar from full
                            // down to empty.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so the cue is spoken unless the user turned speech off.
                // ttsManager is created at the end of onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
            }
        });

        //Boton pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and speaks. The timer stops itself on its next tick, and
        // timeRemaining keeps the value from the last running tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
        });








        //Boton anterior
        ImageView anterior = (ImageView) findViewById(R.id.left);
        // Previous sets both flags so the timer stops, then speaks the pause prefix with this
        // exercise's name. It opens Pause_19 without a transition animation and finishes this
        // screen.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = getResources().getString(R.string.pausa);
                    String speak = textoSpeak+ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent myIntent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(myIntent);
                MainActivity19.this.overridePendingTransition(0, 0);
                MainActivity19.this.finish();
            }
        });

        //Boton siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Next works the same way as previous, but it announces ejercicioNext and opens Pause_20,
        // which is the same target onCountdownFinish uses.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = getResources().getString(R.string.pausa);
                    String speak = textoSpeak+ejercicioNext;
                    ttsManager.initQueue(speak);
                }
                Intent myIntent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(myIntent);
                MainActivity19.this.overridePendingTransition(0, 0);
                MainActivity19.this.finish();
            }
        });

        //Boton Cerrar
        ImageView closeFinal = (ImageView) findViewById(R.id.buttonClose);
        // Shows the close-routine dialog and pauses. Leaving the routine happens only through that
        // dialog's exit button.
        closeFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent itemIntent = new Intent(Intent.ACTION_SEND);
                itemIntent.setType("text/plain");
                final String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                itemIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(itemIntent, "Share with"));
            }
        });

        //Progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so it drains toward the opposite
        // end from the default.
        float rotationAngle = 180.0f; // Angle in degrees
        progressBar.setRotation(rotationAngle);
        textView = findViewById(R.id.timer);

        //Tiempo & notificacion
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Integer product 35 * 1000 = 35000, widened to long.
        long durationMillis = duration * 1000;
        // First countdown, ticking every 100 ms, with the same tick body as the one built by
        // continue.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String sizeTime = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(sizeTime);
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


    }

    /**
     * The animation restarts on every start. If onStop interrupted a running countdown, clicking
     * continue rebuilds the timer from timeRemaining and also speaks the resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is marked for resume, and it is canceled at once
     * rather than on its next tick. If the user had already paused, it stays paused on return.
     */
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

    /**
     * Back does not leave the screen; it shows the close dialog and pauses the countdown like the
     * close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
        }


    /**
     * Called from onFinish of whichever timer reached zero. It clears the bar, whistles if "pito"
     * is on (default true), announces the next exercise and opens Pause_20, finishing this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoSpeak = getResources().getString(R.string.pausa);
            String speak = textoSpeak+ejercicioNext;
            ttsManager.initQueue(speak);
        }
        Intent myIntent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(myIntent);
        MainActivity19.this.overridePendingTransition(0, 0);
        MainActivity19.this.finish();
    }




    //Ad
    private void setUpBottomBanner(){
        // addTestDevice marks requests from the device with this id as test requests; other
        // devices get normal ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed(){

            }
        });
    }

    /**
     * Forwards the lifecycle to the banner. It is null only if the layout has no view with that
     * id.
     */
    @Override
    public void onResume() {
        super.onResume();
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




    /**
     * Builds and shows the close dialog from its constructor. The close icon and continue button
     * only dismiss it; they leave isPaused set, so the countdown stays stopped until the continue
     * button on the screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside the dialog also just dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonClose2 = dialog.findViewById(R.id.buttonSalir);
            Button buttonClose3 = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list and finishes this activity. isCanceled makes the
                    // running timer cancel itself on its next tick.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                    dialog.dismiss();
                    finish();
                }
            });
            buttonClose3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
