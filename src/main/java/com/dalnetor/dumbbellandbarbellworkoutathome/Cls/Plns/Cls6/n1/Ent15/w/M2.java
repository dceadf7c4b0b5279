/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown with a progress bar, then opens the P3 screen when time
 * runs out. The countdown, the pause, resume, skip and close controls and the lifecycle callbacks
 * all share the isPaused, isCanceled and timeRemaining fields. Setting either flag makes the
 * running timer cancel itself on its next tick, and resuming builds a new timer from
 * timeRemaining. Spoken cues go through TTSManager and a whistle through SoundPool, each gated by
 * a preference. A bottom banner ad is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"ConstantConditions", "deprecation"})
public class M2 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Name of the private preferences file holding the subscription flags used by the helpers
    // below; it is separate from the default preferences that hold the sound switches.
    public static final String PREF_FILE = "MyPrfDB";

    // Default shared preferences, read for the "voz" key gating spoken cues and the "pito" key
    // gating the whistle; both count as on when the key is absent.
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    // Exercise length in seconds; it sets the first timer's length and also scales the progress
    // bar on every tick.
    private int duration;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    // Setting this does not stop the timer at once: the timer cancels itself on its next tick, at
    // most about 100 ms later.
    private boolean isPaused = false;
    // Set when the screen is being left; like isPaused it is cleared only by the resume button.
    private boolean isCanceled = false;
    // Milliseconds left as of the last tick that ran while not paused; the resume button starts a
    // fresh timer from this value.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set by onStop only when it interrupted a running countdown, so that onStart resumes it.
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    @SuppressWarnings("deprecation")
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so it counts as not subscribed.
        return pref.getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean subscribe) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItem, subscribe);
        // commit writes synchronously, so a read straight after sees the new value.
        editor.commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the exercise while the info dialog
                // is up; nothing here restarts it, so the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno15 dialog = new DialogInfoClases6Nivel1Entreno15(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z63);

        ImageView ejer = (ImageView) findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copies handed to the detail screen below as extras keyed "titulo", "desc", "gif" and
        // "video".
        String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info3 = (LinearLayout) findViewById(R.id.info);
        info3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true; the nested checks only
        // hide it again. The ad is requested only when the monthly flag is false.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built from timeRemaining because a cancelled one is not restarted
                // here. For example, pausing at 17.5 s left resumes with a 17500 ms timer that
                // ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 maps the remaining time onto 0 to 100 for
                            // 35 s. For example, 17500 / 350 = 50, and the label shows 17500 /
                            // 1000 = 17.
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

                // ttsManager is created near the end of onCreate, but this runs only on a click,
                // so it already exists.
                if (sharedPref.getBoolean("voz", true)) {
                    String languageToLoad = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(languageToLoad);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String languageToLoad = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(languageToLoad);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the current timer cancel itself on its next tick, so it cannot
                // fire onCountdownFinish after this screen has moved to P2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa1 = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa1 + next);
                }

                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does what onCountdownFinish does, without the whistle and the progress
                // reset, so skipping and finishing land on the same P3 screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa1 = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa1 + next);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused local is enough.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as progress falls from full toward
        // zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M2.this);
        // 35 * 1000 = 35000 ms, so the first tick gives 35000 / 350 = 100 on the bar and "35" on
        // the label, and the values fall toward 0.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    // On the first start resumeOnStart is false, so only the GIF starts. After an onStop that
    // interrupted the countdown, clicking continue reuses the resume path, which rebuilds the
    // timer from timeRemaining.
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Only a countdown that was running is marked for resume. If the user had paused it, it stays
    // paused after the screen returns.
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, not left to the next tick, so no tick or finish runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirm dialog as the close button instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Confirm-to-quit dialog, built and shown by its constructor. Closing it or choosing continue
    // only dismisses it; the timer stays paused until the resume button is pressed.
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context contex) {
            final Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                    isCanceled = true;
                    // finishAffinity closes this task's activities before the routine's start
                    // screen is opened again; isCanceled keeps any pending tick from advancing the
                    // timer first.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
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

    // Called from either timer's onFinish. It zeroes the bar, plays the whistle and speaks the
    // next exercise's name after the pause prompt, then replaces this screen with P3 without a
    // transition animation.
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa1 = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa1 + next);
        }
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device for the Mobile Ads library. The listener
        // callbacks are empty, so load and close events change nothing here.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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

    // Forwards the activity lifecycle to the banner's own resume.
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Forwards the pause to the banner so it stops its own work while the activity is paused.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Releases the banner when the activity is destroyed; the null check covers a layout without
    // the banner view.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
