/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a GIF read from assets
 * and a 35-second countdown with a progress bar, then hands off to a rest screen. Two flags,
 * isPaused and isCanceled, are shared by the buttons, the lifecycle callbacks and the timer. The
 * timer checks them on each 100 ms tick and cancels itself, while timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from there. Leaving by the back or
 * forward buttons, or when the countdown ends, speaks a cue if voice is enabled, opens Pause_12 or
 * Pause_13 and finishes this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Default preferences holding the "voz" switch, which gates every TTS cue, and the "pito"
     * switch, which gates the whistle at the end; both read as true when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, where progress =
     * millisLeft / (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, detail, close, share and back-press; the running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it stops the timer on its next tick, and continue
     * clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue, and onStart through
     * continue, resume from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes that countdown but never
     * one the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioVideo;

    //Ads
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Both helpers open "MyPrfDB" in private mode (0), the same name as PREF_FILE, separate from
     * the default preferences used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never saved, so with no stored subscription the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio:
        ejercicioName = getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        // The GIF name is an asset path read below; name, description, GIF and video id also go to
        // the detail screen, and ejercicioNext is spoken when moving on.
        ejercicioGif = "barra_m7_17.gif";
        ejercicioVideo = "2U73BepNO-I";
        ejercicioNext = getResources().getString(R.string.man_m6_13);

        //IMAGEN GENERAL
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView; an IOException is swallowed and the
        // view then shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //-----------------
        //SETEO DE DATOS PARA DETAIL
        //-----------------
        final String titulo_d = ejercicioName;
        // Effectively-final copies so the anonymous info listener below can capture them.
        final String desc_d = ejercicioDesc;
        final String gif_d = ejercicioGif;
        final String video_d = ejercicioVideo;

        //IMAGEN EJERCICIO
        ImageView imagen_ele = findViewById(R.id.ejer12);
        imagen_ele.setImageResource(R.drawable.ic_tool_8);

        //INFO EJERCICIO
        LinearLayout btndesc = findViewById(R.id.info);
        // Pauses the GIF and countdown, then opens DetailActCls with the exercise data as extras
        // "titulo", "desc", "gif" and "video".
        btndesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent loadAct = new Intent(MainActivity12.this, DetailActCls.class);
                loadAct.putExtra("titulo", titulo_d);
                loadAct.putExtra("desc", desc_d);
                loadAct.putExtra("gif",gif_d);
                loadAct.putExtra("video",video_d);
                startActivity(loadAct);
            }
        });

        //DURACION EJERCICIO:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);
        // Fixed at 35 seconds, so timeMillis below becomes 35000.
        duration = Integer.parseInt("35");

        //INFO:
        ImageView fragmentBtn = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before showing the info dialog, so the countdown stops at its next tick.
        fragmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity12.this);
            }
        });

        // Banner - AD MOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides: when true the banner is hidden (the nested checks only
        // hide it again), when false setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }else {
            setUpBottomBanner();
        }

        //BOTON CONTINUAR:
        final ImageView btc = findViewById(R.id.continuar);
        btc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a new timer from timeRemaining; any previous timer is cancelled first so
                // two timers never tick at once. Example: paused at 20400 ms, continue counts down
                // 20400 ms, showing 20 and progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50; the bar runs from 100 down to 0.
                            int i = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created at the end of onCreate, before any click can be delivered,
                // so it is set here.
                if (sharedPref.getBoolean("voz", true))
                {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //BOTON PAUSA:
        final ImageView btp = findViewById(R.id.pausa);
        // Only raises isPaused; the timer cancels itself at its next tick, within 100 ms, and
        // timeRemaining keeps the last value for continue.
        btp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

            }
        });

        //BOTON ATRAS:
        final ImageView btaz = findViewById(R.id.left);
        // Both flags are set so the timer stops before going to Pause_12; the spoken cue joins the
        // "pausa" string with this exercise's name.
        btaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String a = getResources().getString(R.string.pausa);
                    final String b = ejercicioName;
                    final String total = a+b;
                    ttsManager.initQueue(total);
                }
                Intent ir = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON DELANTE:
        final ImageView btad = findViewById(R.id.right);
        // Matches the countdown ending minus the whistle: both flags stop the timer, the next
        // exercise is announced and Pause_13 opens.
        btad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String c = getResources().getString(R.string.pausa);
                    final String d = ejercicioNext;
                    final String total = c+d;
                    ttsManager.initQueue(total);
                }
                Intent ira = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(ira);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR
        ImageView fragmentBtnExit = (ImageView) findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses; the timer stays paused whichever dialog button is
        // used, unless the routine is left.
        fragmentBtnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //SHARE:
        ImageView fragmentBtnShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then sends the store link as plain text through a system chooser.
        fragmentBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // These views and ttsManager are assigned after the listeners are registered; listeners
        // only run after onCreate returns, so they see them set.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling value drains toward the mirrored end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Start the countdown timer
        long timeMillis = duration * 1000; // convert the duration to milliseconds
        // duration * 1000 is int arithmetic widened to long, 35 giving 35000; the tick body is the
        // same as the continue button's timer.
        countDownTimer = new CountDownTimer(timeMillis, 100) {
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int i = (int) (millisUntilFinished / ((duration) * 10));
                        progressBar.setProgress(i);
                        timeRemaining = millisUntilFinished;
                    }
                }
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();
    }

    @Override
    protected void onStart() {
       // The GIF is restarted here. A countdown paused by onStop resumes; one the user paused stays
       // paused until the continue button is pressed.
       super.onStart();
      gifImageView.startAnimation();
       if (resumeOnStart) {
           resumeOnStart = false;
           findViewById(R.id.continuar).performClick();
       }
    }
    @Override
    protected void onStop() {
      super.onStop();
      // Pauses only a running countdown and remembers to resume it; a countdown already paused or
      // cancelled is left alone. The timer is cancelled directly rather than waiting for its next
      // tick.
      if (!isPaused && !isCanceled) {
          resumeOnStart = true;
          isPaused = true;
          countDownTimer.cancel();
      }
       gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never leaves directly; it pauses and asks through the close
     * dialog.
     */
    @Override
    public void onBackPressed() {
       new DialogCerrarRutina(MainActivity12.this);
       gifImageView.stopAnimation();
       isPaused = true;
    }
    /**
     * Runs when the timer completes: empties the bar, whistles and announces the next exercise if
     * enabled, then opens Pause_13 and finishes.
     */
    private void onCountdownFinish() {
            progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true))
            {
                final String e = getResources().getString(R.string.pausa);
                final String f = ejercicioNext;
                final String total = e+f;
                ttsManager.initQueue(total);
            }
            Intent ireee = new Intent(MainActivity12.this, Pause_13.class);
            startActivity(ireee);
            overridePendingTransition(0, 0);
            finish();
        }

    /**
     * Builds and shows the close-routine dialog in its constructor, so callers keep no reference;
     * the X and "remain" buttons only dismiss it, leaving the countdown paused until continue is
     * pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it without leaving.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button remain = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the countdown, then opens Clase13ActivityEntreno15, dismisses the
                    // dialog and finishes this activity.
                    isCanceled = true;
                    //ir a la pantalla Clase13ActivityEntreno15
                    final Intent ir = new Intent(getApplicationContext(), Clase13ActivityEntreno15.class);
                    startActivity(ir);
                    dialog.dismiss();
                    finish();
                }
            });

            remain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Ad Mob:
    private void setUpBottomBanner() {
        // Builds a request that lists DEVICE_ID as a test device and loads it into the banner;
        // both listener callbacks do nothing.
        final AdRequest.Builder builder = new AdRequest.Builder();
        final AdRequest adRequest = builder.addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // Null-checked before forwarding resume, pause and destroy, so the banner follows this
        // activity's lifecycle.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
