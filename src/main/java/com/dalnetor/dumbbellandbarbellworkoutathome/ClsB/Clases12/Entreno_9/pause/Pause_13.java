/*
 * Counts down a 60-second rest before an exercise, then opens the exercise screen; the rest screen
 * also shows that exercise's title and looping animation. All the countdown timers share the
 * isPaused and isCanceled flags and timeRemaining: each tick records the time left, resume starts
 * a new timer from that value, and onStop and onStart use resumeOnStart to stop and restart the
 * count. Pause, info, share, close and back raise isPaused so the running timer cancels itself on
 * its next tick, and the left and right arrows also raise isCanceled before leaving. A banner ad
 * is loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Name of the private preferences store that holds the subscription flags; speech and whistle
     * settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private int duration;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; resume restarts
     * the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it once; a pause made
     * by the user is left paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by its id, and returns false when the flag was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemID, false);
    }

    /**
     * commit() writes the flag at once and blocks until it is saved.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemID, boolean set) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItemID, set).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name spoken when the left arrow opens the other exercise screen.
        ejercicio0Name = getResources().getString(R.string.barra_m7_14);

        // Each constant is kept both in a final local, for the info click handler, and in a field,
        // for the timer and arrow handlers.
        final String title = ejercicioName = getResources().getString(R.string.man_m3_6);
        final String desc = ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        final String gif = ejercicioGif = "man_m3_6.gif";
        final String video  = ejercicioVideo = "L47_4VQyXho";

        TextView title_ejercicio = findViewById(R.id.titulo);
        title_ejercicio.setText(title);


        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF from the app assets into memory; if reading fails, the view is left
        // without an animation and the rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch (IOException e) {
        }
        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Opening the details screen pauses the countdown; because isPaused is already true when
        // onStop runs, it does not resume on return and waits for the resume button.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Añadir el Banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Background sin Ads despues de hacer la subscripcion
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reaching this branch means the monthly flag is true, so the banner is hidden; the
            // biyearly and yearly checks are read only inside this branch, and they just hide it
            // again.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
        setUpBottomBanner();}

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Holds the user settings "pito" (whistle) and "voz" (voice); both default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains the other way as the count falls.
        progressBar.setRotation(180f); // Setting rotation in degrees here
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // For example, 60 * 1000 = 60000 ms; the int product stays far below overflow for this
        // duration.
        long millisInFuture = duration * 1000; // 60 seconds in milliseconds

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_13.this);
            }
        });

        // First run of the countdown, with a 100 ms tick interval; its tick and finish logic is
        // repeated in the resume handler.
        countDownTimer = new CountDownTimer(millisInFuture, 100 ) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state is noticed only here, on the next tick, and the timer
                // then cancels itself rather than updating the screen.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the time left to 100..0; for example, 30000 /
                    // (60 * 10) = 50.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs when the count reaches zero without being canceled: it gives the enabled cues,
            // empties the bar and moves on.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so back from the exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog only offers to leave; the countdown is paused here and stays paused
                // if the dialog is dismissed.
                new Pause_13.DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the count, so leaving for the chooser does not let the rest run out
        // unseen.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonResume = findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resume speaks its cue before it clears the flags and restarts the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    final String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume cancels the earlier timer and starts a fresh one from the last value saved
                // by a tick.
                long timeRemaining = Pause_13.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's total is the saved remaining time, so the progress math still
                // divides by the full duration; for example, resuming at 20000 ms shows 20000 /
                // 600 = 33.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            // Written through the outer instance, because a local of the same name
                            // hides the field inside this handler.
                            Pause_13.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_13.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and stops the GIF; the timer itself stops on its next tick,
        // so timeRemaining keeps the last value shown.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });


        // Left arrow: stops the count for good and opens MainActivity12, announcing
        // ejercicio0Name.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before finish() so that a tick still pending cancels the
                // timer instead of reaching onFinish and opening MainActivity13 later.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio0Name =Pause_13.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent siguiente = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Right arrow: skips the rest of the countdown and opens MainActivity13 at once,
        // announcing the same name that onFinish would.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The GIF restarts on every start, even while the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the resume happens only once; the
        // programmatic click runs the same path as the user's resume, cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for auto-resume; a pause made by the user is
        // left as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough and no
     * reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so touching outside or pressing back dismisses it like the close and
            // continue buttons, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving sets isCanceled so a pending tick cancels the timer, then closes this screen
            // and opens Clase12ActivityEntreno9.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    Intent siguiente = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class   );
                    startActivity(siguiente);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }


    /**
     * Forwards the activity's resume to the banner, which is present whether the banner was loaded
     * or hidden.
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
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
