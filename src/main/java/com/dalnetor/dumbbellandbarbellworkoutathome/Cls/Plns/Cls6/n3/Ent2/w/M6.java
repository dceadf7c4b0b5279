/*
 * Runs one timed exercise step: it shows the exercise title, an animated GIF loaded from assets,
 * and a 45-second countdown that updates a text field and a progress bar every 100 ms, then
 * whistles, speaks the next exercise name and opens P7. The shared flags isPaused and isCanceled
 * connect the buttons to the running timer: handlers only set them, and the timer's onTick cancels
 * itself on its next tick when either is set. The continue button builds a new timer from
 * timeRemaining, which each unpaused tick saves, and onStop and onStart reuse that path to pause
 * and resume while the screen is out of view. The previous and next buttons jump to P6 or P7, and
 * a close dialog exits to Clase6Nivel3Entreno2. A bottom banner ad loads only when none of three
 * subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * Countdown length in whole seconds, set to 45 in onCreate and used to scale the remaining
     * milliseconds into the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Every control that stops the exercise sets this flag; a running timer sees it on its next
     * tick and cancels itself, so the countdown halts within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next or exit); only the continue button clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * so paused time is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name that is read into the GIF view and passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Localized name of the following exercise, appended to the spoken prompt when moving on.
     */
    String ejercicioNext;

    // Anuncios

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    // Test device for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in this private file (mode 0), which is separate from the default
     * preferences read into sharedPref for the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Defaults to false when the key was never stored, so a user with no recorded subscription
        // is treated as unsubscribed and sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Fin anuncios


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses both the GIF and the countdown, and nothing here resumes
                // them, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(M6.this);
            }

        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);
        ImageView ejer6 = (ImageView) findViewById(R.id.image);
        ejer6.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays without an
        // animation, while the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Al detalle

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer6);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and passes the title, description, GIF asset name and video
                // id, so the detail screen shows this same exercise.
                Intent detail = new Intent(M6.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }

        });
        // Hides five icon slots of the shared exercise layout on this screen.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        // Anuncios

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value 45 becomes 45000 ms for the first timer, while duration keeps 45 for scaling
        // the progress bar.
        final String duracion = "45";
        final int seconds = Integer.parseInt(duracion) * 1000;
        duration = Integer.parseInt(duracion);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Monthly
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // The three subscription checks run in order and stop at the first true flag; only
            // when all three are false does the final branch load the banner.
            mBottomBanner.setVisibility(View.GONE);
        }

        //Biyearly
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        }

        //Yearly
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        }

        //If not subscribed to ANY subscription, we just show Ad's to the user
        else {

            // Load the bottom banner ad.
            setUpBottomBanner();
        }

        // FIN anuncios

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time saved by whichever timer ticked before. The
                // old timer is cancelled first, so only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The remaining ms are divided by duration*10; with duration 45 this
                            // divides by 450, so 45000 ms gives 100, 22500 ms gives 50, and the
                            // bar reaches 0 at the end.
                            int barProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(barProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" switch defaults to true, so prompts are spoken unless the user turned
                // voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                // Only sets the flag; the timer stops itself on its next tick, and timeRemaining
                // keeps the value from its last unpaused tick.
                isPaused = true;
            }
        });

        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick
                // instead of continuing after this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause prompt followed by this exercise's own name, while the next
                    // button appends the next exercise's name instead.
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this screen from the back stack, so going back from P6 does not
                // return here; the zero transition switches screens without animation.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);

                    ttsManager.initQueue(siguiente + ejercicioNext);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejer1 = (ImageView) findViewById(R.id.buttonClose);
        ejer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog, then pauses the GIF and countdown behind it.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView ejer8 = (ImageView) findViewById(R.id.buttonShare);
        ejer8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text store link through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com" +
                        ".dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }

        });

        // These views must be assigned before the first timer starts below, because onTick writes
        // to them from its first tick.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill and drain from the opposite end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Created only here, after all listeners are set; every spoken prompt goes through this
        // one instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First run: a full 45000 ms countdown that starts as soon as the screen is created.
        countDownTimer = new CountDownTimer(seconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int barProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(barProgress);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF each time the screen becomes visible, for example after returning from
        // the detail screen, while the countdown stays paused unless it was running at onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume takes the same path: a new timer
            // from timeRemaining and the spoken continue prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; cancel stops it at once
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the close dialog
        // and pauses.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is current: it sets the bar to 0, whistles if "pito"
     * (default true) is on, speaks the next exercise name if voice is on, then replaces this
     * screen with P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa);
            ttsManager.initQueue(siguiente + ejercicioNext);
        }
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog, and no instance is kept. The close icon and the
     * continue button both only dismiss it, so the exercise stays paused until continue is pressed
     * on the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise canceled so the timer stops, closes every activity of
                    // this task with finishAffinity, then opens the class screen on its own.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class);
                    startActivity(intent);
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Anuncios

    private void setUpBottomBanner() {

        //Request new Ad to be loaded to bottom banner inside below adview.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // TEST MODE
        // Loads the banner with a request that registers the test device id.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the listener is attached after loadAd.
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
        // Forwards the activity lifecycle to the banner, so it pauses while the screen is not in
        // front, resumes with it, and is released in onDestroy.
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

    // Fin anuncios

}
