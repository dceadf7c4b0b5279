/*
 * Shows a 60-second rest countdown before an exercise, with its title, looping gif and, for
 * non-subscribers, a bottom ad banner, then opens the next exercise screen when time runs out. A
 * custom CountDownTimer ticks every 100 ms and updates the seconds label and progress bar. The
 * buttons pause or cancel it only indirectly, by setting isPaused or isCanceled, which the next
 * tick checks before cancelling itself. Resuming builds a new timer from timeRemaining. onStop and
 * onStart pause a running countdown and resume it through the continue button, and the arrows jump
 * to the neighbouring exercise screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;


/**
 * Activity whose countdown state lives in the flags and timeRemaining below, shared by every click
 * handler and lifecycle callback.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * Named preference file holding subscription flags, kept apart from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor base for the progress value in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the countdown; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good; treated like a pause by the timers, but it also stops
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds, so the continue button can restart from where the
     * countdown stopped, within one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to interrupt a running countdown, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Retrieve the value for the provided subscription id
     *
     * @param subscriptionId id to retrieve value for
     * @return whether the purchase is subsribed or not
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        // A subscription id that was never saved reads as false, which treats the user as not
        // subscribed.
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    /**
     * Set the value for the provided subscription id
     *
     * @param subscriptionId id to set state for
     * @param value          subscribed or not
     */
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_9);

        ejercicioName = getResources().getString(R.string.barra_m3_9);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);

        ejercicioGif = "barra_m3_9.gif";

        ejercicioVideo = "zQdnfZpEVho";

        TextView txttitulo = (TextView) findViewById(R.id.titulo);
        txttitulo.setText(ejercicioName);

        // Reads the whole gif asset into memory; if the asset cannot be opened the view simply
        // stays empty and the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Load the exercise gif from the assets folder
        byte[] bytes;
        try {

            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // create an ImageView object
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer11);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // create an ImageView object
        ImageView image = (ImageView) findViewById(R.id.image);
        // set sticker in image view
        image.setImageResource(R.drawable.clases_b_09);

        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // The title, description, gif name and video id are copied into final locals so the
        // anonymous listener can pass them to the detail screen; opening it pauses the countdown
        // until continue is pressed.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent_item = new Intent(Pause_11.this, DetailActCls.class);
                intent_item.putExtra("titulo", titulo);
                intent_item.putExtra("desc", desc);
                intent_item.putExtra("gif", gif);
                intent_item.putExtra("video", video);
                startActivity(intent_item);
            }
        });

        //adds
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is set; the biyearly and yearly checks
        // run only inside that branch and set the same visibility, and in every other case an ad
        // is loaded.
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

        // Poner texto Countdown
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Voice ("voz") and whistle ("pito") cues are read from the default preferences and
        // default to on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_11.this);
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it flipped, so the falling progress value empties it
        // from the other side.
        progressBar.setRotation(180f);


        textView = (TextView) findViewById(R.id.timer);
         /*TTS*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms, with the multiplication done in int before widening.
        final long totalMillis = duration * 1000;

        // Info iniciar
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_11.this);
            }
        });

        // Created and started at once, so the countdown begins as soon as the screen is built.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long milsLeft) {
                // Pausing works by cancelling on the next tick, leaving timeRemaining at the last
                // displayed value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milsLeft / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and values under 600 ms give 0; the label uses integer seconds, so 59950
                    // ms shows 59.
                    int i = (int) (milsLeft / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = milsLeft;
                }

            }

            @Override
            public void onFinish() {

                // When the rest ends, the whistle and spoken exercise name play according to the
                // preferences, then the next exercise screen opens with no transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it that share its
                // affinity, so back does not return into the finished rest.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing asks for confirmation and pauses both the gif and the countdown while
                // the dialog is up.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //Continue (comenzar Progressbar)
        ImageView btn_continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown; a paused CountDownTimer cannot continue, so a new one is built
        // from timeRemaining.
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any earlier timer first keeps two timers from ticking at once and
                // both reaching onFinish, which would open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the remaining
                // time rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millsLeft) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millsLeft / 1000));
                            int i = (int) (millsLeft / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millsLeft;
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar (parar Progressbar)
        ImageView btn_pause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the gif; the timer cancels itself on its next tick.
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so a pending tick cancels the timer and onStop does not
                // schedule a resume; this goes back to the previous exercise screen and announces
                // ejercicio0Name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and opens the same screen the countdown would open on finish, but
                // closes only this activity with finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    ///////////// Gif image start
    @Override
    protected void onStart() {
        super.onStart();

        // The gif restarts on every return to the foreground, even if the countdown stays paused.
        gifImageView.startAnimation();

        // Resumes only a countdown that onStop interrupted; clicking continue reuses its handler,
        // including its spoken "continue" cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user paused or cancelled is left as is, so returning to the screen does
        // not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the confirmation dialog and pauses, and super is
        // not called.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Loads a banner request tagged with the test device id; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);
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
     * The banner's resume, pause and destroy follow the activity lifecycle.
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
     * Builds and shows the close confirmation as soon as it is constructed; no reference to the
     * instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog may also be dismissed with back or an outside tap; like its close and
            // continue buttons this only dismisses it, leaving the countdown paused until continue
            // is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting sets isCanceled so no timer tick fires again, then closes this screen and
            // opens the workout's main screen.
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Intent startNewActivityOpen = new Intent(getApplicationContext(), Clase10ActivityEntreno7.class);
                    startActivity(startNewActivityOpen);
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
