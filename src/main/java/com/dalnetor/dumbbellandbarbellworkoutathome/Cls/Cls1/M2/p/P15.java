/*
 * Screen for one timed exercise: it shows the exercise title and an animated GIF read from assets,
 * then runs a 40-second countdown that updates a text view and a progress bar every 100 ms. When
 * the countdown finishes it whistles, speaks the exercise name and moves on to M15. The flags
 * isPaused and isCanceled are shared by the click handlers, the lifecycle methods and the timer
 * callbacks: handlers only set them, and the running timer's next tick cancels itself when it sees
 * either one, leaving timeRemaining at the last ticked value. Continuing builds a fresh timer from
 * timeRemaining, and onStop/onStart use resumeOnStart to halt a running countdown while the screen
 * is hidden and restart it later. The arrows jump to M14 or M15, the close button and Back open a
 * confirmation dialog, and a banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    private AdView mBottomBanner;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set; the continue handler
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a countdown that was running, so onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Store for the subscription booleans, kept apart from the default preferences that hold the
     * sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so the banner is shown until a flag has been saved as
        // true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z18);
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if opening or
        // reading fails, the exception is swallowed, startAnimation is never reached and no
        // animation is shown.
        try {
            AssetManager am = getAssets();
            InputStream is = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous listener below can capture them for the detail screen's
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown indirectly: the running timer cancels itself on its next
                // tick, so timeRemaining keeps the last value for a later continue.
                isPaused = true;
                Intent titulo1 = new Intent(P15.this, DetailActCls.class);
                titulo1.putExtra("titulo",titulo);
                titulo1.putExtra("desc",desc);
                titulo1.putExtra("gif",gif);
                titulo1.putExtra("video",video);
                startActivity(titulo1);
            }
        });

        /** Showing banner ads */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides whether ads load; when it is true the banner is hidden,
        // and the nested checks only set the same GONE state again.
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

        TextView text_pausa = (TextView) findViewById(R.id.textPausa);
        text_pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "40";
        // Total length in seconds; it also scales the progress percentage in every onTick.
        duration = Integer.parseInt(seconds);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar visually drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int before widening to long, which fits easily.
        long sec = duration * 1000;

        /** Clase entrenamiento */
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is flagged to pause before DC1ActM2 is constructed with this
                // activity.
                new DC1ActM2(P15.this);

            }
        });

        /** Countdown timer */
        countDownTimer = new CountDownTimer(sec, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Checking the flags here is the only way the handlers stop this timer; once
                // cancelled, no further tick updates timeRemaining.
                if (isPaused  || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //update progress bar
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                //play whistle sound
                Boolean playPip = sharedPref.getBoolean("pito", true);
                if (playPip) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //read the name of the exercise
                Boolean voicePrompts = sharedPref.getBoolean("voz", true);
                if (voicePrompts) {
                    String text_to_speech = ejercicioName;
                    ttsManager.initQueue(text_to_speech);
                }

                progressBar.setProgress(0);

                Intent next = new Intent(P15.this, M15.class);
                startActivity(next);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities beneath it in the task that
                // share its affinity, so M15 is left as the remaining screen rather than stacked
                // on this one.
                finishAffinity();

            }
        };
        countDownTimer.start();

        /** Cerrar la clase ejercicios */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        /** Compartir ejercicio */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /** Continuar ejercicio */
        ImageView conti = (ImageView) findViewById(R.id.continuar);
        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /** Read aloud "Continue" */
                Boolean voicePrompts = sharedPref.getBoolean("voz", true);
                if (voicePrompts) {
                    String text_to_speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_to_speech);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value, not from the full 40 seconds.
                long sec = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any earlier timer so two countdowns never update the same views.
                    countDownTimer.cancel();
                }

                /** Countdown timer */
                countDownTimer = new CountDownTimer(sec, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused  || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            /** Progress bar */
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        //play whistle sound
                        Boolean playPip = sharedPref.getBoolean("pito", true);
                        if (playPip) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        //read the name of the exercise
                        Boolean voicePrompts = sharedPref.getBoolean("voz", true);
                        if (voicePrompts) {
                            String text_to_speech = ejercicioName;
                            ttsManager.initQueue(text_to_speech);
                        }

                        progressBar.setProgress(0);

                        Intent next = new Intent(P15.this, M15.class);
                        startActivity(next);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }

        });

        /** Pausa entrenamiento */
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops itself on the next tick.
                isPaused = true;

                /** Read aloud "Paused" */
                Boolean voicePrompts = sharedPref.getBoolean("voz", true);
                if (voicePrompts) {
                    String text_to_speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_to_speech);
                }

            }

        });

        /** Mostrar clase anterior */
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer at its next tick and keeps onStop from
                // scheduling a resume while this screen leaves.
                isPaused = true;
                isCanceled = true;

                Boolean voicePrompts = sharedPref.getBoolean("voz", true);
                if (voicePrompts) {
                    String text_to_speech = ejercicio0Name;
                    ttsManager.initQueue(text_to_speech);
                }

                Intent next = new Intent(P15.this, M14.class);
                startActivity(next);
                overridePendingTransition(0,0);
                // Unlike the end of the countdown, only this activity is finished, not the others
                // in its task.
                finish();
            }
        });

        /** Mostrar siguiente clase */
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Boolean voicePrompts = sharedPref.getBoolean("voz", true);
                if (voicePrompts) {
                    String text_to_speech = ejercicioName;
                    ttsManager.initQueue(text_to_speech);
                }

                Intent next = new Intent(P15.this, M15.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, because onStop stops the animation each time
        // the screen is hidden.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resumed countdown also speaks the continue prompt
            // when voice prompts are enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets a pending resume; one that was already
        // paused or cancelled stays stopped after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: it pauses the countdown and asks for confirmation
        // first.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Constructing this builds and shows the dialog right away; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can dismiss the dialog, which leaves the countdown paused
            // just like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until the
                    // on-screen continue button is used.
                    dialog.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so the later onStop does not arm
                    // resumeOnStart.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM2.class));
                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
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
        // Forward the activity lifecycle to the banner view; the null check covers a banner that
        // was never found or assigned.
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
