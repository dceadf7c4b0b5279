/*
 * Runs one timed exercise step of a workout. It shows the exercise name, an animated GIF read from
 * assets and a 40-second countdown with a progress bar, then opens M11 when the time runs out. The
 * countdown and every button share the isPaused, isCanceled and timeRemaining fields: a running
 * CountDownTimer cancels itself on its next tick once either flag is set, and the continue button
 * starts a fresh timer from the last stored timeRemaining. onStop and onStart use resumeOnStart to
 * pause a running countdown while the screen is hidden and resume it when it returns. Subscription
 * flags in a private preference file decide whether a banner ad is loaded, while default
 * preferences decide whether a whistle or spoken cues play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner so that device is served test
     * ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Filled in onCreate. ejercicio0Name is spoken when going to M10, ejercicioName is spoken when
     * moving to M11 and is shown as the title, and the rest are passed to DetailActCls.
     */
    String  ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 40 in onCreate; duration*10 is also the divisor that
     * maps remaining milliseconds onto the progress bar.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by the pause, info, share, close and navigation actions; each running timer checks it on
     * every tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when this step is being left for good (back and next buttons, or the exit dialog), so
     * any pending tick cancels and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only in that
     * case.
     */
    private boolean resumeOnStart = false;
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences read for the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an item that was never stored, so a device with no saved subscription is
     * treated as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously, so the value is persisted before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean val) {
        getPreferenceEditObject().putBoolean(itemId, val).commit();
    }

    /**
     * Builds the screen and starts the first countdown at once; every listener set up here reads
     * or writes the shared pause fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and flagging a pause lets the countdown cancel itself on its
                // next tick; it restarts only through the continue button.
                gifImageView.stopAnimation();isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(P11.this);
            }

        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // If the asset cannot be read, the GIF view is left without animation and the rest of the
        // screen still loads.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copied into locals so the anonymous listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();isPaused = true;

                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The three subscription IDs are checked in turn. Any one that is true hides the banner
        // with GONE, so it takes no layout space, and an ad is requested only when all three are
        // false.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {mBottomBanner.setVisibility(View.GONE);
        }else {setUpBottomBanner();}

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is 40 here.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);

        // Rotated half a turn so the fill shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration*1000 = 40000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly; this check cancels it within about one
                // tick interval and leaves timeRemaining at its last unpaused value.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division truncates, so 39950 ms shows 39.
                    String seconds = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(seconds);

                    // duration*10 is 400, so 40000 ms gives 100, 20000 ms gives 50 and anything
                    // under 400 ms gives 0. This is a percentage of the full 40 seconds, even
                    // after a resume.
                    int progress = (int) (millisUntilFinished / (duration * 10) );
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            // Both sound settings default to true when they were never set.
            public void onFinish() {

                if (sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0,0); /** Removes slide effect. */
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from M11 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new P11.DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz",true)) {
                    String weitermachen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weitermachen);}

                // Both flags are cleared before the new timer is built, otherwise its first tick
                // would cancel it straight away.
                gifImageView.startAnimation();isPaused = false;isCanceled = false;

                // Cancelling any earlier timer first keeps two timers from updating the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the stored timeRemaining. For example, when paused at 23400 ms the
                // new timer runs 23.4 s and the bar resumes at 23400/400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            String seconds = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(seconds);

                            int progress = (int) (millisUntilFinished / (duration * 10) );
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;}}

                    public void onFinish() {

                        // Like the first timer's onFinish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = ejercicioName;
                            ttsManager.initQueue(weiter);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0,0); /** Removes slide effect. */
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only flags the pause; timeRemaining is kept so that continue can resume from it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well stops the countdown and keeps onStop from arming a
                // resume while this activity finishes.
                isPaused = true;isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String weitermachen = ejercicio0Name;
                    ttsManager.initQueue(weitermachen);}

                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0); /** Removes slide effect. */
                // Uses plain finish here, unlike the timer's finishAffinity, so only this activity
                // is closed.
                finish();}});

        ImageView buttonSiguien = findViewById(R.id.right);
        buttonSiguien.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String weitermachen = ejercicioName;
                    ttsManager.initQueue(weitermachen);}
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0,0); /** Removes slide effect. */
                finish();}});
    }

    /**
     * Also runs on first show, where resumeOnStart is false and only the GIF restarts. After an
     * interrupted countdown it triggers the continue listener, which speaks its cue and builds a
     * timer from timeRemaining.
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

    /**
     * Only a running countdown (neither flag set) is paused and marked for resume; a countdown the
     * user paused stays paused when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the exit dialog and pauses the countdown instead of
     * leaving.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();isPaused = true;
    }

    /**
     * Called only when no subscription flag is set; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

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

    /**
     * The AdView's resume, pause and destroy follow the activity's lifecycle, whether or not an ad
     * was requested.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog in its constructor, so callers only create an instance.
     * Close and continue only dismiss it, which leaves the countdown paused until the main
     * continue button is tapped. Exit marks the countdown canceled, finishes this activity and
     * opens C5N2E14.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses the dialog, with the same effect as the close button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape in place of the
            // default dialog background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {dialog.dismiss();}});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so that a pending tick cancels and onStop
                    // does not arm a resume.
                    isCanceled = true;finish();
                    P11.this.startActivity(new Intent(getApplicationContext(), C5N2E14.class));
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {dialog.dismiss();}});

            dialog.show();}}

}
