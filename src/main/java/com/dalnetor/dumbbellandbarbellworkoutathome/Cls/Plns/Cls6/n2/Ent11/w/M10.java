/*
 * Runs one timed 40-second exercise step of a workout: it shows the exercise name, a looping GIF
 * loaded from assets, a countdown number, a reversed progress bar and, for users without the
 * monthly flag, an ad banner. A single CountDownTimer drives the display. Pause, info, share and
 * close actions only raise isPaused, and the running timer cancels itself on its next tick. The
 * continue button builds a fresh timer from the last recorded timeRemaining. When the countdown
 * ends or the user steps forward or back, the activity speaks a cue if the voice setting allows,
 * opens P11 or P10 without a transition and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is set to 40 in onCreate and also serves as the divisor base
     * for the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Raised by every action that should stop the countdown. The timer checks it on each tick and
     * cancels itself, so a pause takes effect within one tick, not immediately.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is leaving (previous, next, exit). Like isPaused, it makes the next
     * tick cancel the timer, and it stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button uses it as
     * the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running. onStart then replays the
     * continue button once and clears the flag.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Exercise data chosen in onCreate. It feeds the title, the GIF asset, the detail screen
     * extras and the spoken "next" cue.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Mode 0 opens the subscription preference file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, boolean value) {
        // commit() writes synchronously and returns only after the flag is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not rebuilt by rotation and the timer
        // fields survive.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Botón Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown. Nothing resumes
                // it automatically, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(M10.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z74);

        // Set image en la interfaz
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        // Set TextView en la interfaz
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView); //id of your gifview in xml..
        // Asset Manager...will be used to get the gif image from assets folder..
        try {
            // If the asset cannot be opened, the IOException is swallowed and the GIF view simply
            // stays empty. The rest of the screen still works.
            InputStream gifInputStream = getAssets().open(ejercicioGif); //getting image from the assets folder..
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { //catch the exception which can occur of image is not available in the assets folder..
        }

        //Detalle Ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        // Icono Info
        ImageView info = findViewById(R.id.ejer10);
        info.setImageResource(R.drawable.ic_tool_8);
        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the exercise detail screen with the title, description, GIF asset name and
                // video id as extras. isPaused is raised first, so onStop does not schedule an
                // automatic resume, and the countdown waits for the continue button on return.
                Intent myIntent = new Intent(M10.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40 seconds. T_time below becomes 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. An ad is requested only when
        // that flag is false.
        boolean isAdFree = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isAdFree) {
            mBottomBanner.setVisibility(View.GONE);
            isAdFree = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isAdFree) {
                mBottomBanner.setVisibility(View.GONE);
                isAdFree = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isAdFree) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


// REANUDAR ////////////////////////////////////////////////////
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                // Resume the countdown if it was paused
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled and replaced, because a cancelled timer is not
                // restarted. The new one counts down only what was left, for example 25300 ms
                // after a pause at 25.3 s.
                final long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time as a percentage of duration. With
                            // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announce the resume by voice
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    // Called only from a click, which happens after onCreate has created
                    // ttsManager further down.
                    ttsManager.initQueue(sn_continuar);
                }
            }
        });

// PAUSAR ////////////////////////////////////////////////////
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the countdown
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The countdown is not cancelled here. The timer sees isPaused on its next tick,
                // cancels itself and leaves timeRemaining at the last running value.
                isPaused = true;
            }
        });


// ANTERIOR ////////////////////////////////////////////////////
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised so the current timer stops and cannot fire
                // onCountdownFinish during the switch to the previous exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_anterior = getResources().getString(R.string.pausa);
                    String ejercicioName = M10.this.ejercicioName;
                    // Speaks the "pausa" string followed by this exercise's name, then replaces
                    // this activity with P10 with no animation.
                    ttsManager.initQueue(sn_anterior + ejercicioName);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


// SIGUIENTE ////////////////////////////////////////////////////
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_siguiente = getResources().getString(R.string.pausa);
                    String ejercicioNext = M10.this.ejercicioNext;
                    // Same pattern as the previous button, but it announces the next exercise and
                    // moves to P11, the same target onCountdownFinish uses.
                    ttsManager.initQueue(sn_siguiente + ejercicioNext);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is enough.
                // The countdown stays paused whichever dialog button is chosen, unless the user
                // exits.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Botón Compartir
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store listing link as plain text through the system chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String string = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, string);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite visual direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 10 in the tick code and duration * 1000 here both come from the same field,
        // so changing duration keeps the percentage and the total length consistent.
        long T_time = duration * 1000;

        countDownTimer = new CountDownTimer(T_time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This body matches the continue button's timer. Both paths record timeRemaining
                // and stop themselves the same way.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // start only restarts the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining. This
            // also triggers its spoken resume cue if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the activity left view is resumed later. A user
        // pause stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit dialog and pauses the countdown, like
        // the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina( Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it. Like the close and
            // continue buttons, this leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any live timer. finishAffinity closes this task's
                    // activities, and then the workout's overview screen is started fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }



    private void onCountdownFinish() {
        // Called from either timer's onFinish. It clears the bar, whistles if the "pito" setting
        // allows, announces the next exercise if "voz" allows, and moves on to P11.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_siguiente = getResources().getString(R.string.pausa);
            String ejercicioNext = M10.this.ejercicioNext;
            ttsManager.initQueue(sn_siguiente + ejercicioNext);
        }
        // Moving to P11 and finishing this activity means the countdown always chains into the
        // next exercise screen.
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner(){
        // The request is built with the test device registered, then loaded into the banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate before these lifecycle calls. The null checks guard
        // against the layout not providing the view. Pause, resume and destroy are forwarded to
        // the AdView.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
