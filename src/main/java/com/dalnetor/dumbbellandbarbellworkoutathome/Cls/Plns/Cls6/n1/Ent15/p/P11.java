/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF from
 * assets, counts down 45 seconds on a progress bar and a text label, and then opens M11. The
 * pause, continue, info, share, close and arrow controls work through the shared isPaused,
 * isCanceled and timeRemaining fields: a paused timer cancels itself on its next tick, and
 * continuing builds a fresh timer from the remaining time. onStop halts a running countdown and
 * onStart resumes it. Whistle and spoken cues follow the "pito" and "voz" default preferences, and
 * a bottom banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value in both onTick bodies.
     */
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by every control that leaves or interrupts the screen; the running timer checks it on
     * each tick and cancels itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must not resume, so onStop will not arm resumeOnStart after the
     * user has navigated away or chosen to quit.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue control builds its new timer from
     * this value, so the countdown restarts where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it; a countdown
     * the user paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;



    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Returns false when the item was never stored, so the ad banner shows by default.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit() writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }


    // Launched when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused, so the countdown halts while the info dialog is
                // open; the user resumes it with the continue control.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(P11.this);
            }
        });


        // Name spoken when the left arrow sends the user to M10.
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";


        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the GIF view; on an IOException
        // the view is left empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }



        ImageView mImagen11 =  findViewById(R.id.ejer11);
        mImagen11.setImageResource(R.drawable.ic_ejercicios);
        //change color
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red colour.
        mImagen11.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView mImagen = findViewById(R.id.image);
        mImagen.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        LinearLayout bInfo = findViewById(R.id.info);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true; in every other case an ad
        // request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }}} else {
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 45 seconds for this exercise.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 × 1000 = 45000 ms, with a tick every 100 ms.
        long changedPDuration = duration * 1000;
        countDownTimer = new CountDownTimer(changedPDuration,100)
        {
            @Override
            public void onTick(long l) {
                // A paused or canceled screen stops the timer here and does not update
                // timeRemaining, so the last value seen before the pause is kept for resuming.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Maps milliseconds to a 0–100 value: with duration 45 the divisor is 450, so
                    // 45000 ms gives 100 and 22500 ms gives 50.
                    int progress = (int)(l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }


            @Override
            public void onFinish() {
                // Whistle and spoken name are queued before the screen changes, so the cue plays
                // as the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String changedPName = ejercicioName;
                    ttsManager.initQueue(changedPName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // does not return to earlier screens of the workout.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the close dialog also pauses the countdown; dismissing the dialog does
                // not restart it.
                new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a store link to the app through the system chooser; the countdown stays
                // paused while it is open.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also runs when onStart performs a click to resume, so the "continue" cue is
                // spoken then as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer so that two timers never tick at once after repeated
                // taps.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration; the tick and finish
                // logic repeats the first timer's.
                countDownTimer = new CountDownTimer(timeRemaining,100)
                {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int)(l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String changedPName = ejercicioName;
                            ttsManager.initQueue(changedPName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }

        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving, so the still-scheduled timer cancels on its
                // next tick and never reaches onFinish, and onStop will not try to resume it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, unlike the finish path of the countdown, leaves earlier activities in
                // the task.
                finish();

            }

        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips ahead to M11 without waiting for the countdown, using the same flags as
                // the left arrow to stop the old timer.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    /**
     * Builds and shows a confirm-exit dialog as soon as it is constructed; it keeps no reference
     * to itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = dialog.findViewById(R.id.buttonSalir);
            Button ContinuarButton = dialog.findViewById(R.id.buttonContinuar);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Quitting sets isCanceled so the timer and onStop stop too, then returns to
            // Clase6Nivel1Entreno15.
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });
            // Only dismisses the dialog; the countdown stays paused until the screen's continue
            // control is tapped.
            ContinuarButton.setOnClickListener(new View.OnClickListener() {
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
        // Also runs right after onCreate, when resumeOnStart is still false, so only the GIF is
        // started.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so that resuming after a stop rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; a paused or canceled one is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device for the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad changes nothing on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });}

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against lifecycle calls made before onCreate has looked up the
        // banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's work while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }



}
