/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 40 seconds on a text view and a progress bar, then plays an optional whistle and
 * spoken cue and opens M7. The fields isPaused and isCanceled together act as the stop signal.
 * Buttons, the exit dialog and onStop set them, and the running CountDownTimer cancels itself on
 * its next tick. timeRemaining lets the Continue button build a new timer from where the last one
 * stopped, and resumeOnStart carries an interrupted countdown across onStop and onStart.
 * Subscription flags in a separate preference file decide whether the bottom banner ad is hidden
 * or requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * "pito" and "voz" switches read later.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) { return getPreferenceObject().getBoolean(id, false); }

    public void saveSubscribeItemValueToPref(String id, boolean isPurchased) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(id, isPurchased).commit();
    }

    /**
     * ejercicioName is both the on-screen title and the cue spoken when moving forward;
     * ejercicio0Name is spoken only when stepping back to M6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it is also the divisor that scales the remaining milliseconds
     * to the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the timer but lets Continue restart it; isCanceled also marks the screen as
     * being left, which keeps onStop from arming an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    // Dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Milliseconds left as of the last tick that was not suppressed by a flag; Continue starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a countdown that was actually running.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before the info dialog opens halts the
                // countdown on its next tick; only Continue starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(P7.this);
            }
        });

        //-----------------------NOMBRE-------------------------//

        ejercicio0Name = getResources().getString(R.string.z11);

        //-----------------------NOMBRE-------------------------//

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //---------------------MÉTODO_PONER_GIF-----------------//

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            AssetManager assetManager = this.getAssets();
            // If opening or reading the asset throws, the empty catch leaves the view without GIF
            // bytes and setup carries on.
            inputStream = assetManager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageViewEverc = findViewById(R.id.ejer7);
        imageViewEverc.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour.
        imageViewEverc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewLogo = findViewById(R.id.image);
        imageViewLogo.setImageResource(R.drawable.clases_06);

        //-------------------------------------------------------------------------------------//

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoEjer1 = findViewById(R.id.info);
        infoEjer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivity = new Intent(P7.this, DetailActCls.class);
                detailActivity.putExtra("titulo", titu);
                detailActivity.putExtra("desc", des);
                detailActivity.putExtra("gif", g);
                detailActivity.putExtra("video", v);
                startActivity(detailActivity);
            }
        });

        //---------------------------ADMOB--------------------//

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly subscription flag is true the banner is hidden and no ad is requested;
        // only when it is false does setUpBottomBanner load one.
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

        //---------------------------METODO-------------------//

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String mSeconds = "40";
        int seconds = Integer.parseInt(mSeconds);
        // duration holds 40 seconds, used both for the first timer and for the progress scale.
        duration = seconds;

        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation mirrors the bar, so it empties toward the other end as time runs
        // down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // One TTS engine is set up here and reused for every spoken cue on this screen.
        ttsManager.init(this);

        // 40 × 1000 gives 40000 ms, ticking every 100 ms.
        long millisInFuture = (duration) * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, and the next tick
                // cancels it, up to 100 ms later. timeRemaining keeps the last shown value for the
                // Continue button.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12345 ms left shows "12".
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);
                    // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                    // gives 50, a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so whistle and voice play until the user turns
                // them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                progressBar.setProgress(0);
                Intent detailActivity = new Intent(P7.this, M7.class);
                startActivity(detailActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so pressing back in M7 does not return to this finished countdown.
                finishAffinity();
            }
        }.start();

        //---------------------------META_MED_CAMBIO---------------------//

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button shows the exit dialog and pauses; dismissing the dialog does
                // not resume, so Continue must be pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //--------------------------COMPARTIR----------------------//

        ImageView compartirRutina = findViewById(R.id.buttonShare);
        compartirRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown, then offers a chooser to send a fixed plain-text link.
                isPaused = true;
                Intent shareIntent;
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String title = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //-------------------CONTINUAR------------------------//

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue speaks a cue, restarts the GIF, clears both flags and builds a new
                // timer from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
                gifImageView.startAnimation();
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the old timer matters when Continue is pressed while it is still
                // running; otherwise two timers would tick and both onFinish calls would open M7.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the body of the one in onCreate, so any change to tick or
                // finish handling must be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);
                            // Progress still divides by the full duration, so resuming at 20000 ms
                            // shows 50, the same bar as before the pause.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        progressBar.setProgress(0);
                        Intent detailActivity = new Intent(P7.this, M7.class);
                        startActivity(detailActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //----------------------MEd_PAUSA-----------------------//

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining at the last shown value; the timer cancels itself
                // within one 100 ms tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //--------------------------LEFT----------------------//

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well means the timer cannot reach onFinish while leaving,
                // and onStop will not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicio0Name;
                    ttsManager.initQueue(exercise);
                }
                Intent detailActivity = new Intent(P7.this, M6.class);
                startActivity(detailActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //--------------------------RIGHT----------------------//

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M7, as a natural finish would, but uses finish rather than
                // finishAffinity, and isCanceled stops the timer from opening M7 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                Intent detailActivity = new Intent(P7.this, M7.class);
                startActivity(detailActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch right after onCreate and again each time the screen becomes
        // visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the Continue handler, so an automatic resume speaks the same cue
            // and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown, with neither flag set, is stopped and marked for resume; a
        // countdown the user paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, besides setting isPaused, stops the timer now instead of on its
            // next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving at once, and pauses the countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit dialog, so callers only create an instance and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or an outside tap dismiss it like the two dismiss buttons; none
            // of these resumes the timer.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
            final Button cSalir = dialog.findViewById(R.id.buttonSalir);
            final Button cContinuar = dialog.findViewById(R.id.buttonContinuar);
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the timer stops on its next tick and the onStop
                    // that follows finish does not arm a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                }
            });
            cContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the ad into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty.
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

        // Resume the AdView.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a layout without the banner view, since mBottomBanner comes
        // straight from findViewById.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Ad cleanup follows the superclass call; the same null guard applies as in onResume and
        // onPause.
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
