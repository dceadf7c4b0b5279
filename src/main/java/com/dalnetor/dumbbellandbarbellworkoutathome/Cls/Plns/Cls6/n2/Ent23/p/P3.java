/*
 * Runs one timed exercise step: it shows the exercise title, an animated GIF read from the app's
 * assets and a 40-second countdown drawn as seconds text and a progress bar. When the countdown
 * ends it can whistle and speak the exercise name, then starts M3 and calls finishAffinity. The
 * pause, continue, left, right, info, share and close controls, the back key and the start/stop
 * callbacks share the isPaused and isCanceled flags and the timeRemaining field. Each timer tick
 * checks those flags and cancels its own timer once either is set, and continue builds a new timer
 * from timeRemaining. The bottom banner ad stays hidden when the stored monthly subscription flag
 * is true and is loaded otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file holding the subscription flags; it is opened with mode 0, which
     * is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds, set to 40 in onCreate; tick handlers also divide by it to scale
     * the progress bar.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and navigation; the next tick of the running timer
     * sees it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so ticks stop and onStop does not
     * arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continue restarts from this value, and before any tick
     * it is 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only while the timer was running, and consumed once by onStart to resume on
     * its own.
     */
    private boolean resumeOnStart = false;

    /**
     * Only ejer11 to ejer15 are assigned here, and each is hidden right after lookup.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Name spoken when the left button moves to M2, while ejercicioName is spoken on finish and on
     * the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Each call fetches the preferences object again rather than caching it in a field.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an absent key, so a user with no stored flag is treated as unsubscribed
     * and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not rebuild the activity and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stopping the GIF and setting isPaused makes the countdown cancel on its next
                // tick while the info dialog is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23
                        (P3.this);
            }
        });

        // The three text resources and the asset name below are the only per-exercise data; the
        // timer, ads and controls do not depend on them.
        ejercicio0Name = getResources().getString(R.string.z15);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        // These five exercise indicators are hidden for this step.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before playback; an IOException is ignored, so a
        // missing asset leaves the view blank and the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Marks the ejer3 indicator by tinting its icon with the red color resource; SRC_IN keeps
        // the icon shape and replaces its colors.
        ImageView l = (ImageView) findViewById(R.id.ejer3);
        l.setImageResource(R.drawable.ic_ejercicios);
        l.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView ejer4 = (ImageView) findViewById(R.id.image);
        ejer4.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the step and opens DetailActCls with title, description,
        // GIF asset name and video id as extras.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only a true monthlyId value hides the banner; the biyearly and yearly checks run only
        // inside that branch, so with monthlyId false the ad loads whatever the other flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles; both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar shrinks from the opposite side as the remaining time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms.
        long durationInMillis = duration * 1000;
        final long oneCountDownInterval = 100; //mili seconds
        countDownTimer = new CountDownTimer(durationInMillis, oneCountDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels this timer instead of updating the
                // views.
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 39950 ms shows as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 maps remaining time onto 0 to 100: 40000/400 = 100
                    // at the start, 20000/400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Only a run that finishes without being cancelled plays the cues and moves on to
                // M3.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // whistle
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicioName;
                    ttsManager.initQueue(i);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, not just this screen.
                P3.this.finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing asks for confirmation through DialogCerrarRutina and pauses the timer
                // while the dialog is open.
                new DialogCerrarRutina
                        (P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers the store listing text to any app that accepts plain-text ACTION_SEND,
                // through a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue announces itself, restarts the GIF and clears both flags before
                // building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value, so a pause at 12300 ms continues from 12300
                // ms rather than from 40 seconds.
                long currentMillis = timeRemaining;
                long oneCountDownInterval = 100; //mili seconds
                // Cancelling any existing timer first keeps two timers from updating the views and
                // both reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentMillis, oneCountDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-step cues and move to M3 as the first timer's onFinish.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); // whistle
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String i = ejercicioName;
                            ttsManager.initQueue(i);
                        }
                        progressBar.setProgress(0);
                        Intent i1 = new Intent(P3.this, M3.class);
                        startActivity(i1);
                        overridePendingTransition(0, 0);
                        P3.this.finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer stops itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and onStop does not arm
                // resumeOnStart when the screen leaves.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicio0Name;
                    ttsManager.initQueue(i);
                }
                // Going back to M2 uses finish() alone, leaving activities below this one in
                // place.
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                P3.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward goes to M3 straight away without the whistle that a completed
                // countdown plays.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicioName;
                    ttsManager.initQueue(i);
                }
                Intent i1 = new Intent(P3.this, M3.class);
                startActivity(i1);
                overridePendingTransition(0, 0);
                P3.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resume also speaks its cue when voice
            // is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is suspended; an already paused or cancelled step is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here rather than on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the step like the close
        // button.
        new DialogCerrarRutina
                (P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor; callers create the object only for that
     * side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused set, so the countdown stays stopped until continue is
            // pressed.
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled stops any timer that is still ticking.
                    isCanceled = true;

                    P3.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));

                }
            });

            // Like the close icon, this only dismisses; the user still presses continue to restart
            // the timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Builds an ad request with the test device id and starts loading it into the banner.
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerAdRequest);

        // Both callbacks are empty, so load and close events cause no action.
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
     * Forwards the activity's resume to the banner so ad refresh picks up again.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
