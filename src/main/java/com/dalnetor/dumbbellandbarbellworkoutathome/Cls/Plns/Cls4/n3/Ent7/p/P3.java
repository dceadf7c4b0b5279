/*
 * Runs one timed exercise screen: it loads the exercise GIF from assets and starts a 40-second
 * countdown that redraws a number and a progress bar, then optionally whistles and speaks before
 * opening M3 with finishAffinity(). Handlers pause by setting isPaused or isCanceled, and the
 * running timer cancels itself on its next tick, so timeRemaining keeps the last tick's value. The
 * continuar handler resumes by building a fresh timer from timeRemaining, and onStop/onStart reuse
 * it to pause and auto-resume. Side buttons jump to M2 or M3; close and back go through a
 * confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Checked by each timer's onTick: while true, the next tick cancels the timer instead of
     * drawing. Only the continuar handler sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, right and dialog-exit paths; like isPaused it makes the next tick cancel
     * the timer, and it also makes onStop skip its pause and auto-resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last drawn tick, written only in onTick. Continuar restarts from
     * it, so whatever ran between that tick and the pause is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only what going to the
     * background paused, never a pause the user chose.
     */
    private boolean resumeOnStart = false;

    //info ejercicios
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On first start this is false, so the timer started in onCreate is left alone. Otherwise
        // the continuar click is replayed, so resuming takes the same path as the button: flags
        // cleared, old timer cancelled, new timer built from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is already paused or canceled is left as it is, so onStart won't restart
        // it. A running one is cancelled at once rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves the screen directly: it shows the exit dialog and pauses, and the timer
     * stops on its next tick. Dismissing the dialog does not resume; continuar must be pressed.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the same way, by flag only, so the countdown stops on its
        // next tick.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno7(P3.this);
            }
        });

        //información ejercicios
        ejercicio0Name = getResources().getString(R.string.z15);
        // The name, description, GIF asset name and video id feed the title and the DetailActCls
        // extras. ejercicio0Name is only spoken when moving back to M2.
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // The five indicator images are set to GONE, so they take no space in the layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the view stays without a
        // GIF. Later start and stop calls still run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every visible pixel in colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_04);

        // These final copies are what the info listener captures, so DetailActCls gets the values
        // as they were at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;

        LinearLayout botonInfoEjercicio = findViewById(R.id.info);
        botonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", vid);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here. If it is true, the banner is hidden (the nested
        // checks only hide it again) and no ad is requested. If it is false or missing, an ad is
        // loaded.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences, a different store from PREF_FILE,
        // which the subscription lookups use.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //exercise duration in seconds
        final String s = "40";

        // parseInt of the constant gives 40. duration drives both the timer length and the
        // progress divisor below.
        duration = Integer.parseInt(s);
        //get progress bar from view
        progressBar = findViewById(R.id.progressBar);
        //set progress bar to start from left to right
        progressBar.setRotation(180);
        //get text view from view
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product is widened to long: 40 * 1000 = 40,000 ms, with a tick every 100 ms.
        long tiempo = duration * 1000;

        countDownTimer = new CountDownTimer(tiempo, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12,900 ms left shows 12, and the final second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration * 10 = 400, so 40,000 ms maps to 100 and 20,000 ms
                    // to 50, and the bar empties linearly.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing paths only set flags. This is where the running timer actually
                    // stops, one tick after the flag changes, leaving timeRemaining from the
                    // previous tick.
                    cancel();

                }
            }

            public void onFinish() {
                // The pito and voz settings read as true when they were never stored.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = ejercicioName;
                    ttsManager.initQueue(tex);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M3 does not return here. The transition animation is
                // suppressed.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon behaves exactly like back: it shows the exit dialog and pauses by
                // flag.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shared = findViewById(R.id.buttonShare);
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses like the other buttons. Because isPaused is already set, onStop
                // will not mark the timer for auto-resume, so the user resumes with continuar on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String Body =
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, Body);
                String Title = "Share with";
                startActivity(Intent.createChooser(intent, Title));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining: speaks sn_weiter if voz is on, clears both flags, cancels
        // any timer still held, and starts a new one with the same tick logic.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tex);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long us = timeRemaining;

                // Cancelling first keeps two timers from drawing at once when continuar is pressed
                // while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(us, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings when it
                    // finishes.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String tex = ejercicioName;
                            ttsManager.initQueue(tex);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the timer stops itself on its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tex);
                }
            }
        });

        ImageView showLeft = findViewById(R.id.left);
        showLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer cancels on its next tick and onStop skips the
                // auto-resume. Unlike onFinish, this uses finish(), so only this activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = ejercicio0Name;
                    ttsManager.initQueue(tex);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView showRight = findViewById(R.id.right);
        showRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M3 and speaks ejercicioName, the same target and announcement as
                // a finished countdown. It skips the whistle and the progress reset, and it uses
                // finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = ejercicioName;
                    ttsManager.initQueue(tex);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    //del share
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Both helpers open the same PREF_FILE from the
        // application context.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //del share
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //del share
    public boolean getSubscribeItemValueFromPref(String key) {
        // Keys that were never written read as false, so a fresh install counts as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //del share
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * The whole dialog is built and shown from the constructor, so creating the object is all a
     * caller does. It is cancelable and has no title bar.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//for rounded corners
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Closing and "continue" both just dismiss. Neither restarts the timer, which stays
            // paused until the screen's continuar button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit sets isCanceled, so a timer still running stops on its next tick and
                    // onStop won't arrange a resume. It then finishes this screen and opens
                    // C4N3E7.
                    isCanceled = true;
                    P3.this.finish();
                    P3.this.startActivity(new Intent(getApplicationContext(), C4N3E7.class));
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

    //para los anuncios
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener callbacks are empty, so load
        // and close events change nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * The activity lifecycle is forwarded to the banner even when it was hidden for subscribers,
     * since it is looked up in onCreate either way.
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

    /**
     * Releases the banner's ad resources once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
