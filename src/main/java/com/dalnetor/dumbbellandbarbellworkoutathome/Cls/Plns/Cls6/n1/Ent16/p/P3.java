/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds on a text label and a progress bar, then moves
 * on to the next screen. Pausing works through the shared isPaused and isCanceled flags: each
 * timer tick checks them and cancels itself if either is set. The continue button builds a fresh
 * timer from timeRemaining, which holds the milliseconds saved by the last running tick. onStop
 * and onStart reuse that path through resumeOnStart, and a banner ad appears unless a subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by every pause source (info, details, close dialog, share, pause button, back, onStop).
     * It is cleared only by the continue button, so nothing here restarts the countdown on its
     * own.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (left/right arrows, the dialog's exit button). It
     * makes any tick still pending cancel its timer instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Written only by ticks that run while not paused, so it holds the last shown remaining time.
     * It stays 0 until the first tick fires.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the timer was running, and consumed once in onStart to restart it.
     */
    private boolean resumeOnStart = false;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String PREF_FILE= "MyPrfDB";

    //pro
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file private to the
        // app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item_name) {
        // A flag that was never stored reads as false, which counts as not subscribed and leads to
        // the banner being loaded.
        return getPreferenceObject().getBoolean(item_name, false);
    }
    public void saveSubscribeItemValueToPref(String item_name, boolean payment_status) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(item_name, payment_status).commit();
    }

    //Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Nullable
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mInfo = findViewById(R.id.buttonInfoClases);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown but does not resume it; the user
                // has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno16 mDialog = new DialogInfoClases6Nivel1Entreno16(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo="P4JLDGwpY1w";

        // Final copies so the anonymous click listener below can put them into the detail screen's
        // intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView mTitulo = findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes. If reading
            // fails, the rest of the screen still sets up as normal.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView mBackIcono = findViewById(R.id.ejer3);
        mBackIcono.setImageResource(R.drawable.ic_ejercicios);

        mBackIcono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_06);

        LinearLayout mInfoLayout = findViewById(R.id.info);
        mInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop will not set resumeOnStart, so coming back
                // from the detail screen leaves the timer paused.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //BAnner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides what happens. If it is true the banner is hidden (the
        // inner checks only hide it again); if it is false ads are requested whatever the other
        // two flags hold.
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

        // Reuses the mTitulo variable for the pause-label TextView, which starts with the "get
        // ready" text.
        mTitulo = findViewById(R.id.textPausa);
        mTitulo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P3.this);
        // Exercise length in seconds; 40 gives millisInFuture = 40 * 1000 = 40000 below.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visually empties from the other side as the value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P3.this);

        // duration * 1000 is computed in int before widening to long, which is fine for small
        // durations such as 40.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause only takes effect at the next tick, up to 100 ms later, when the timer
                // cancels itself from inside its own callback.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a 100-to-0 value: with duration 40 the divisor
                    // is 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" keys default to true, so the whistle and spoken cue play
                // unless the user has turned them off.
                if(sharedPref.getBoolean ("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}

                if(sharedPref.getBoolean ("voz", true)) {
                    String text = ejercicioName;
                    // Announces this screen's exercise name as the timer hands over to M3.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intentt = new Intent(P3.this, M3.class);
                startActivity(intentt);
                // To remove animation
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, unlike the arrow buttons, which only call finish.
                finishAffinity();
            }

        }.start();


        ImageView mClose = findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor alone builds and shows the dialog; the object is not kept.
                DialogCerrarRutina mDialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mShare = findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT,sAux);
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the "continue" cue; onStart also triggers this path through performClick
                // when resuming after onStop.
                if(sharedPref.getBoolean ("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Restarts from the last saved remaining time, not from duration, so a paused
                // exercise keeps its progress.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancels the old timer before replacing it, so only one timer drives the views at
                // a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar keeps the same scale
                            // after a resume, e.g. 20000 ms left still shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean ("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        // To remove animation
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView rest = findViewById(R.id.pausa);
        rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only raises the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value shown last.
                isPaused = true;

                if(sharedPref.getBoolean ("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the CountDownTimer
                isPaused = true;
                // Setting both flags makes the old timer's next tick cancel it, so its onFinish
                // cannot start another screen.
                isCanceled = true;

                if(sharedPref.getBoolean ("voz", true)) {
                    // Speaks ejercicio0Name rather than this screen's exercise name before opening
                    // M2.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intentt = new Intent(P3.this, M2.class);
                startActivity(intentt);
                // To remove animation
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the CountDownTimer
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean ("voz", true)) {
                    // Same announcement and target as the timer's own onFinish, but this ends only
                    // this activity.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intentt = new Intent(P3.this, M3.class);
                startActivity(intentt);
                // To remove animation
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Inner class so its listeners can set isCanceled and finish this activity. Its constructor
     * builds, wires and shows the dialog in one step.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(@NonNull final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also closes it; like the close icon and
            // continue button, that leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View pCloseView)
                {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine as cancelled before finishing, so a pending tick will not
                    // update the views. Then it opens the class overview screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first. The countdown itself restarts only
        // when resumeOnStart was set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's listener, so resuming speaks its cue and rebuilds
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and remembered for onStart. A screen already paused or
        // cancelled stays as it is when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: back shows the exit dialog and pauses the workout
        // instead of closing the screen.
        DialogCerrarRutina mDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener set below has empty
        // callbacks.
        AdRequest newRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(newRequest);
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
        // Resume ads.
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
