/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 45 seconds with a text readout and a progress bar, and then opens the next
 * step's screen. Pausing works through flags: buttons, dialogs and onStop set isPaused or
 * isCanceled, and a running timer cancels itself on its next tick, leaving the last remaining time
 * in timeRemaining. The continue button builds a fresh timer from that time, and onStart reuses
 * the same button to resume after the screen was hidden. Whistle and spoken cues follow the "pito"
 * and "voz" preferences, and a banner ad loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Set by the pause, info, share, close and navigation actions. A running timer checks it on
     * every tick and cancels itself, so a pause takes effect within about one 100 ms tick rather
     * than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the step is being left, through previous, next or the quit dialog. Like isPaused
     * it keeps onStop from scheduling a resume; the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button restarts the countdown from this
     * value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running. onStart then resumes once, and only after
     * an interruption, never after a pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the step in seconds; the progress scale is also derived from it.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;


    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    // Check your logcat after opening the app and search for something like "Use AdRequest.Builder.addTestDevice("1100DF4C46C70D5D") to get test ads on this device." without "" to get your device id.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed and ads are shown.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread; its boolean success result is
        // discarded.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens. Nothing
                // here resumes it, so the user presses continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(P5.this);
            }
        });


        // The first name is spoken when going back to the previous step. The other values describe
        // the current exercise and are passed on to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        // Of the row of step icons in the layout, the last five are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//        setup GifImageView.
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory from assets. If opening or reading fails, the view
            // stays without an image and the animation is not started, while the rest of the
            // screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape and fills it with the solid colour.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView backgroundImage = findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_05);

        // Final copies so that the click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video
                // value as string extras under these keys.
                Intent verDetalle = new Intent(P5.this, DetailActCls.class);
                verDetalle.putExtra("titulo", titulo1);
                verDetalle.putExtra("desc", desc1);
                verDetalle.putExtra("gif", gif1);
                verDetalle.putExtra("video", video1);
                startActivity(verDetalle);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides the outcome. When it is stored true the banner is hidden,
        // and the inner checks can only hide it again. When it is false the ad loads whatever the
        // other two flags hold.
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


        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches; both read as true when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Worked value: 45 seconds, so the timer below runs 45 * 1000 = 45000 ms with a tick every
        // 100 ms.
        duration = Integer.parseInt("45");


        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation flips the bar, so it drains from the opposite side as the progress
        // value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag. The timer cancels itself here on its next tick and
                // keeps the previous timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration * 10 maps milliseconds onto 0..100: 45000 / 450 = 100
                    // at the start and 22500 / 450 = 50 halfway. The text shows whole seconds
                    // rounded down, so 44999 ms shows 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }


            public void onFinish() {

                // On completion the whistle plays if enabled, ejercicioName is queued for speech
                // if voice is on, and the bar is emptied before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent siguienteEjercicio = new Intent(P5.this, M5.class);
                startActivity(siguienteEjercicio);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity together with the activities below it in
                // the task that share its affinity, so completed steps do not stay on the back
                // stack.
                finishAffinity();

            }
        };

        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's own continue button only dismisses it, so the countdown stays
                // paused until the screen's continue button is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser; the countdown
                // stays paused on return.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                java.lang.String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onStart also triggers this handler after an interruption, so the spoken resume
                // cue plays then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels the current timer so that two timers do not tick together when
                    // continue is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // A fresh timer of length timeRemaining. Progress still divides by the full
                // duration * 10, so the bar continues from its level: 20000 ms left gives 20000 /
                // 450 = 44.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    // Same completion steps as the first timer.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent siguienteEjercicio = new Intent(P5.this, M5.class);
                        startActivity(siguienteEjercicio);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();

            }
        });

        ImageView pausa1 = findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets the flag. The running timer stops on its next tick,
                // and timeRemaining keeps the time to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }

            }
        });


        // previous exercise
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume while the screen is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent atrasEjercicio = new Intent(P5.this, M4.class);
                startActivity(atrasEjercicio);
                overridePendingTransition(0, 0);
                // Unlike the timer's completion, plain finish() leaves the earlier activities in
                // the stack.
                finish();
            }
        });

        // next exercise
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens the same next screen as completion, but with no whistle and
                // with only this activity finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent siguienteEjercicio = new Intent(P5.this, M5.class);
                startActivity(siguienteEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, even when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a tap on continue, which clears both flags and restarts the countdown from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; a paused or cancelled
        // one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of leaving, and the countdown stays paused until
        // continue is pressed.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // test device id when not in production
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request registers DEVICE_ID as a test device, so that device receives test ads.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the listener is attached after loadAd is called.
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
        // Forwards the activity lifecycle to the ad view so it can resume its work; the same
        // pattern pauses it below and destroys it with the activity.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows its dialog entirely in the constructor, so callers only create an instance;
     * each caller sets isPaused itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView no = dialog.findViewById(R.id.buttonCerrar);
            Button si = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button both only dismiss the dialog. The countdown
            // stays paused, and the user resumes it with the screen's continue button.
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any later tick from doing more than cancelling before this
                    // screen finishes and C5N3E9 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E9.class));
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
}
