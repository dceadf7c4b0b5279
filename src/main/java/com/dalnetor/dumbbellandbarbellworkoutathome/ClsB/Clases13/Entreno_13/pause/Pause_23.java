/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, GIF and
 * a draining progress bar. When the countdown ends it can whistle and speak the exercise name,
 * then opens MainActivity23. Pausing is cooperative: buttons, the exit dialog and onStop set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick, leaving the last
 * seen time in timeRemaining. The continue button builds a new timer from that value, and onStart
 * replays that button when onStop interrupted a running countdown. A banner ad is loaded unless a
 * stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by the info, dialog, share, pause, skip and exit paths, and by onStop; the timer reads
     * it on each tick and stops itself, so a pause takes effect within one 100 ms tick rather than
     * at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must not come back because the screen is being left. onStop reads
     * it so it does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown, which is what the continue button
     * restarts from. Time elapsed between that tick and the pause is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when it interrupts a countdown that was really running, so onStart
     * resumes only what the system stopped, not what the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preference store holding subscription flags. It is separate from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;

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
     * Returns false for any product id never written, so a fresh install counts as unsubscribed
     * and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously on the calling thread; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // The name is also stored as ejercicio0Name, which the left button speaks when going back
        // to MainActivity22.
        ejercicio0Name = getResources().getString(R.string.barra_m9_5);
        ejercicioName = getResources().getString(R.string.barra_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_5);
        ejercicioGif = "barra_m9_5.gif";
        ejercicioVideo = "pSS4m5o-L2o";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory because GifImageView takes its frames as a byte
        // array rather than a stream.
        byte[] bytes;
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the exercise is shown without its animation
        }



        ImageView ejercicios = findViewById(R.id.ejer23);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // The captured finals hand DetailActCls the same title, description, asset name and video
        // string shown here, under the extra keys titulo, desc, gif and video.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        final String tituloInfo = ejercicioName;
        final String desInfo = ejercicioDesc;
        final String gifInfo = ejercicioGif;
        final String videoInfo = ejercicioVideo;
        // Opening the details pauses the countdown. On return onStop has not armed a resume,
        // because isPaused was already true, so the user must press continue.
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", tituloInfo);
                intent.putExtra("desc", desInfo);
                intent.putExtra("gif", gifInfo);
                intent.putExtra("video", videoInfo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // The banner is hidden when the monthlyId flag is stored true; in every other case
        // setUpBottomBanner loads an ad. The nested checks only hide it again.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the user's sound settings: "pito" turns the end whistle on
        // and "voz" turns spoken cues on, and both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, 60, which both the timer length and the progress scaling depend
        // on.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so as the progress value falls the bar drains from the other end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 s times 1000 gives 60000 ms. The product is computed in int before widening, which is
        // fine at this size.
        long duration1 = this.duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses; like the other pause paths, it needs the continue
        // button to start counting again.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(Pause_23.this);
            }
        });

        // The ticks come every 100 ms, and the timer is started right away as soon as the screen
        // is built.
        countDownTimer = new CountDownTimer(duration1, 100 /*tick*/) {
            public void onTick(long millisUntilFinished) {

                // cancel() is called from inside onTick, so the tick that sees the flag neither
                // updates the display nor records the time.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 59999 ms shows 59 and the last
                    // fraction of a second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining milliseconds to a percentage: duration*10 is 600 ms per
                    // percent, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); //10 = 1000/100
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            // The whistle and speech are started before leaving the screen. finishAffinity then
            // closes this activity and those under it in the task with the same affinity, so back
            // from MainActivity23 does not return to this rest.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                // The dialog shows itself from its constructor, so creating it is enough. The
                // countdown is paused before the user chooses to leave or stay.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, since the chooser puts this screen in the
                // background.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Resumes a paused countdown: it speaks a "continue" cue if voice is on, restarts the GIF
        // and clears both flags before building a new timer.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v3) {
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the new timer exists, because the new timer's ticks overwrite
                // timeRemaining as it runs.
                long timeRemaining1 = timeRemaining;

                // The old timer is cancelled explicitly, so pressing continue twice never leaves
                // two timers ticking and racing to open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts from the saved
                // remainder. Progress still scales by the full duration, so after a pause at 30000
                // ms the bar resumes at 50, not 100.
                countDownTimer = new CountDownTimer(timeRemaining1, 100 /*tick*/) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); //10 = 1000/100
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        // Pauses without cancelling, so onStop will not auto-resume and the saved remainder stays
        // ready for continue.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v4) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Skips back to the previous exercise screen. isCanceled makes the live timer stop on its
        // next tick and stops onStop from arming a resume while this activity finishes.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v5) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Skips the rest and opens the same MainActivity23 the countdown would open.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v6) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);


                // Unlike the countdown's own finish, this uses finish() rather than
                // finishAffinity(), so activities below this one stay in the back stack.
                finish();

            }
        });


    }

    /**
     * onStart also runs on first launch, so the GIF animation is started here as well as in
     * onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Flag is cleared before the click so a later onStart does not resume twice. performClick
        // runs the full continue handler, including its spoken cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running gets armed for resume; one the user paused or
        // cancelled stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses the countdown and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
       DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_23.this);
       gifImageView.stopAnimation();
       isPaused = true;
    }


    /**
     * A builder-style inner class whose constructor builds, wires and shows the dialog. Being
     * non-static, it writes the activity's isCanceled and calls its finish and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or an outside tap, or with either the close icon or the
            // continue button, only closes the dialog. isPaused stays true, so the countdown waits
            // for the activity's continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving sets isCanceled first, so the timer is not resumed and onStop does not arm a
            // resume. This activity then finishes and the routine's overview screen opens.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads the banner. The
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * Banner pause and resume follow the activity lifecycle. The null checks cover a layout
     * lacking the banner view.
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

    /**
     * The banner is destroyed only after the superclass teardown; the timer and the speech manager
     * are not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
