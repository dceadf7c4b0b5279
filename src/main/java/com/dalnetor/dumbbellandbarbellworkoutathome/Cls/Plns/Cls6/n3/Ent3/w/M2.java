/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, counts down 20 seconds on a rotated progress bar and a seconds
 * label, and then moves on to P3. One custom CountDownTimer is replaced on each resume: its ticks
 * check the shared isPaused and isCanceled flags and cancel themselves, while timeRemaining
 * carries the last tick across a pause. onStop and onStart pair up through resumeOnStart to stop
 * and restart a running count. Voice prompts and a whistle are switched by default shared
 * preferences, and a bottom ad banner is shown unless a subscription flag is stored in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.DialogInfoClases6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Data for the one exercise this screen shows, filled in onCreate; ejercicioNext is the name
     * announced before moving on to P3.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress, so a full count maps to 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should halt the countdown; the running timer only sees it on its next
     * tick and cancels itself then.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so later ticks stop instead of updating views of an activity
     * that is finishing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; the continuar
     * handler restarts from it. It starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running count, so onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Default shared preferences holding the "voz" and "pito" sound switches, both read with a
     * default of true.
     */
    private SharedPreferences sharedPref;
    /**
     * Private preference file holding one boolean flag per subscription id, separate from the
     * default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean subscribe) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(id, subscribe).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoUser = findViewById(R.id.buttonInfoClases);
        infoUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog class shows it. isPaused stops the timer at its next
                // tick, and the count stays stopped until continuar is pressed.
                new DialogInfoClases6Nivel3Entreno3(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView ttl = findViewById(R.id.titulo);
        ttl.setText(ejercicioName);


        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole asset into memory before handing the bytes to the view; on
            // IOException the view stays empty and the rest of the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        //INFO
        final String title = ejercicioName;
        // These final copies let the anonymous listener below use the values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ej2 = findViewById(R.id.ejer2);
        ej2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise data under the keys titulo, desc, gif
                // and video; the count is paused first so it does not run out while that screen is
                // on top.
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 20 seconds.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends only on the monthly flag; the biyearly and yearly
        // checks run only when it is set and only hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //NO remove ads
            setUpBottomBanner();
        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Replaces any earlier timer with one that starts from timeRemaining and ticks
                // every 100. For example, a pause with 12400 ms left restarts showing 12 and
                // progress 62.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Both flags are checked on every tick, so pausing or leaving stops this
                        // timer here rather than at the click.
                        if (isPaused | isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000
                            // gives 50, and values under 200 round down to 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }


                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Announces resuming, using the ttsManager that onCreate creates before any click
                // can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg;
                    msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg;
                    msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                // Only the flag is set; the timer cancels itself on its next tick, and
                // timeRemaining keeps that tick's value.
                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer stops on its next tick
                // instead of updating this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg;
                    msg = getResources().getString(R.string.pausa);
                    // Announces the pausa phrase followed by this exercise's name, then opens P2
                    // without a transition animation and finishes this screen.
                    msg = msg + ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the back arrow, but it announces ejercicioNext and moves forward
                // to P3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg;
                    msg = getResources().getString(R.string.pausa);
                    msg = msg + ejercicioNext;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation; the count stays stopped even if the dialog is
                // dismissed, until continuar is pressed.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sharePhoto = findViewById(R.id.buttonShare);
        sharePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, with the count paused
                // while the chooser is open.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Created before the first timer starts; the click handlers and onCountdownFinish rely on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(M2.this);

        // 20 seconds times 1000 gives 20000 ms.
        long milliSeconds = duration * 1000;
        // The first countdown starts as soon as the screen is created and uses the same tick logic
        // as the resume timer in continuar.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milliSeconds, 100){
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused | isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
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
        // Restarts the GIF each time the screen becomes visible, including after the info dialog
        // or the detail screen.
        gifImageView.startAnimation();
        // Reproduces a continuar click, so a count stopped by onStop resumes from timeRemaining
        // with the same voice prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is recorded for resuming; a count the user paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once, not on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: back opens the exit confirmation instead of closing
        // the screen, and pauses the count.
        new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle when "pito" is on
     * and announces the next exercise when "voz" is on, then opens P3 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String msg;
            msg = getResources().getString(R.string.pausa);
            msg = msg + ejercicioNext;
            ttsManager.initQueue(msg);
        }

        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Builds and shows the exit dialog from its constructor; no instance is kept.
     */
    private class  DialogCerrarRutina {
        private DialogCerrarRutina(Context mCtx) {
            final Dialog dialog = new Dialog(mCtx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also just dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick; finishAffinity closes this
                    // task's activities, and then Clase6Nivel3Entreno3 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the count resumes only through the
                    // activity's continuar button.
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }


    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device; the listener's callbacks do
        // nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate. This method, onPause and onDestroy forward the
        // activity lifecycle to the banner.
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
