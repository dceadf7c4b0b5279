/*
 * Runs one timed exercise step: a 50-second countdown with an animated GIF, a progress bar, spoken
 * cues and a whistle, and moves on to the M13 screen when the count ends. The timer is never
 * suspended directly; the buttons and lifecycle callbacks set the shared isPaused and isCanceled
 * flags, and the next tick sees them and cancels the timer. timeRemaining keeps the last ticked
 * value, so "continue" can rebuild a new timer from it. onStop and onStart use resumeOnStart to
 * pause and resume around the screen being hidden, and a confirm dialog lets the user leave the
 * routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every countdown callback reads isPaused and isCanceled, so any click handler that must halt the
 * count sets one of those flags instead of touching the timer.
 */
public class P13 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Holds the milliseconds left as of the last tick that was shown; it is updated every 100 ms,
     * so a resume can start up to one tick later than where the pause happened.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a running count is interrupted, and cleared by onStart once it has
     * resumed the count.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from the PREF_FILE store; a key that was never written gives
     * false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes the change synchronously, so a read right after this call already sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and marks the count paused before opening the info dialog; the timer halts
        // on its next tick and only the continue button restarts it.
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened, the exception is caught and the screen carries on without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView btnEjercicio = (ImageView) findViewById(R.id.ejer13);
        btnEjercicio.setImageResource(R.drawable.ic_ejercicios);
        btnEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies are taken so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen for this exercise with its title, description, GIF file and
        // video id as extras, and pauses the count first so it does not run out while the detail
        // screen is shown.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides whether an ad loads: if it is true the banner is hidden,
        // otherwise setUpBottomBanner requests an ad.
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

        TextView textView0 = (TextView) findViewById(R.id.textPausa);
        textView0.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of the countdown in seconds; the timer's total time and the progress scale are
        // both derived from it.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees so it drains in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration * 1000 ms, which is 50000 ms here.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause or a cancel is noticed here: the timer cancels itself, and the last
                // timeRemaining stays as the resume point.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are shown by truncating, so 49950 ms shows "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Turns the time left into a percentage of the full span by dividing by
                    // duration * 10: with 50 seconds the divisor is 500, so 50000 ms gives 100 and
                    // 25000 ms gives 50.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and the spoken name are controlled by the "pito" and "voz" preferences,
            // and both default to on when unset.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities under it in the same task,
                // so back navigation from M13 does not come back to this count.
                finishAffinity();
            }
        }.start();

        final ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here means the count stays stopped even if the dialog is dismissed; the
                // user has to press continue to restart it.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser and pauses the count,
                // because the user leaves the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming always builds a new timer, because a cancelled timer is not restarted;
                // any timer that is still live is cancelled first so two timers cannot tick at
                // once.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long startTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining, but progress is still divided by the full
                // duration, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: optional whistle and voice, then on to
                    // M13 with the back stack cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag and stops the GIF; the running timer cancels itself
                // on its next tick, within 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView ejercicioL = (ImageView) findViewById(R.id.left);
        ejercicioL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused makes onStop skip its auto-resume, since
                // this screen is being left for the previous exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name (string z55), which belongs to the M12
                    // screen opened next.
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioR = (ImageView) findViewById(R.id.right);
        ejercicioR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the count and opens M13 directly, announcing this exercise's
                // name as onFinish does, but it uses finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF restarts on every start; the count restarts only when onStop interrupted a running
     * one, by simulating a tap on continue, which also speaks its cue.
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

    @Override
    protected void onStop() {
        super.onStop();
        // A count that was already paused or cancelled is left alone, so coming back to the screen
        // does not override a pause the user chose.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks for confirmation through the
        // same dialog as the close button.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; the object itself is not kept, and the
     * listeners hold on to the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialogRutina = new Dialog(context);
            dialogRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogRutina.setCancelable(true);
            dialogRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogRutina.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrarButton = (ImageView) dialogRutina.findViewById(R.id.buttonCerrar);
            final Button salirButton = (Button) dialogRutina.findViewById(R.id.buttonSalir);
            final Button continuarButton = (Button) dialogRutina.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRutina.dismiss();
                }
            });

            // Marks the count cancelled so onStop will not schedule a resume, then finishes and
            // opens the C5N3E5 screen.
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E5.class));
                }
            });

            // Only dismisses the dialog; the count stays paused until continue is pressed on the
            // main screen.
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRutina.dismiss();
                }
            });

            dialogRutina.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device before the banner loads
        // it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null checks guard the banner calls, but onCreate always assigns the banner before
        // these callbacks run, even when it is hidden for subscribers.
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
