/*
 * Runs a ten-second countdown for one exercise in a timed sequence. It shows the exercise title
 * and a looping animation, and counts down on a progress bar and timer text. When time runs out it
 * whistles, speaks the exercise name and replaces itself with M5. Each countdown tick reads the
 * shared flags isPaused and isCanceled and cancels its own timer once either is set, while
 * timeRemaining keeps the last ticked value so the continue button can start a new timer from
 * there. onStop and onStart work together through resumeOnStart to freeze a running countdown and
 * later restart it by clicking the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.DialogInfoClases6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when the left arrow goes back to M4. ejercicioName is the title
     * here and is spoken when moving on to M5.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Pausing works only through this flag: a running timer checks it on each tick and cancels
     * itself, and it stays set until the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for M4, M5 or the exit dialog's target. Like isPaused it stops the timer,
     * and it also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running. The continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * A new instance replaces this one on every resume, so onStop and the continue button always
     * cancel the current one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, and cleared by the next onStart
     * when it consumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preferences file that holds the subscription flags. The 'pito' and 'voz' switches
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * Returns false for a key that was never stored, so a user with no saved flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the info dialog closes, until continue is
                // pressed.
                isPaused=true;
                DialogInfoClases6Nivel3Entreno10 dic = new DialogInfoClases6Nivel3Entreno10(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the whole GIF from assets into memory for the view. If the asset cannot be read
        // the view stays blank and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (java.io.IOException e) {

        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewEjercicio=findViewById(R.id.image);
        imageViewEjercicio.setImageResource(R.drawable.clases_06);

        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout layoutDesc = findViewById(R.id.info);
        layoutDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stays paused while the detail screen is open and after coming back
                // from it, unless onStop had recorded a running countdown.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here. When it is true the banner is hidden whatever
            // the other two flags hold, and when it is false the ad request is made.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String exerciseTime = String.valueOf(10);
        // The countdown length is fixed at 10 seconds.
        duration = Integer.parseInt(exerciseTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by half a turn so the bar drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // 10 × 1000 = 10000 ms in total, with a tick every 100 ms.
        long timer = duration*1000;
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the next tick stops the timer instead of updating the
                // display, which leaves timeRemaining at its last running value.
                if(isPaused == false && isCanceled == false) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is 10 × 1000 / 100 = 100. For example, 7450 ms left gives
                    // progress 74 and timer text "7".
                    int progress = (int) (millisUntilFinished / (duration * 1000 / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

                else
                    cancel();

            }

            public void onFinish() {

                // A missing 'pito' entry counts as on, so the whistle plays unless it was switched
                // off.
                if (!sharedPref.getBoolean("pito", true)) {

                } else {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (!sharedPref.getBoolean("voz", true)) {

                } else {

                    String ejercicio = ejercicioName;

                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                // Moves on to M5 with no transition animation. finishAffinity then closes this
                // activity and those below it with the same affinity, so back does not return to
                // this countdown.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dcr = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {

                // Speaks the resume cue only when 'voz' is on or absent.
                if (!sharedPref.getBoolean("voz", true)) {

                } else {

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused=false;
                isCanceled=false;

                // Cancels the current timer before building a new one, so a second press before
                // the old timer's next tick cannot leave two timers counting.
                long timer = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timer, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused == false && isCanceled == false) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is still measured against the full 10000 ms, so the bar
                            // continues from where it stopped. For example, 4300 ms left gives 43.
                            int progress = (int) (millisUntilFinished / (duration * 1000 / 100));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                        else
                            cancel();

                    }

                    // Same end of countdown as the first timer: optional whistle and name, then M5
                    // and finishAffinity.
                    public void onFinish() {

                        String ejercicio = ejercicioName;

                        if (!sharedPref.getBoolean("pito", true)) {

                        } else {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {

                // The timer is not cancelled here; it stops itself on its next tick after seeing
                // isPaused.
                gifImageView.stopAnimation();
                isPaused=true;

                if (!sharedPref.getBoolean("voz", true)) {

                } else {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and stops onStop from
                // scheduling a resume once this screen is hidden.
                isPaused=true;
                isCanceled=true;
                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M5, as if it had finished,
                // but without the whistle.
                isPaused=true;
                isCanceled=true;
                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, which reuses its timer rebuild and also
            // speaks its resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen. If the user had already paused or left, the state is
        // kept and nothing resumes on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate before this can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the countdown stays paused whatever
        // choice is made there.
        DialogCerrarRutina dcr = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so callers create it without
     * keeping a reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside tap. Like the close and
            // continue buttons, that leaves the countdown paused until continue is pressed on the
            // main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not schedule a resume for
                    // a screen that is closing.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Requests a banner ad with DEVICE_ID registered as a test device. The listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the lifecycle running before onCreate has assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view along with the activity, matching the resume above.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
