/*
 * Runs a ten-second "get ready" countdown before one exercise of a giant-set workout, showing the
 * exercise title, its looping GIF from assets, a detail screen link and an ad banner for users
 * without a monthly subscription flag. The flags isPaused and isCanceled plus timeRemaining are
 * shared between the running CountDownTimer, every button handler and the lifecycle callbacks.
 * Handlers only set the flags, and the timer cancels itself on its next tick. The play button and
 * onStart then build a fresh timer from timeRemaining. When the countdown ends it plays a whistle
 * and speaks the exercise name, then opens MainActivity27.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick; setting it true is how the pause, info, share, close and back actions
     * stop the countdown, because the timer cancels itself once it sees the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen; besides stopping the timer it keeps onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; a rebuilt timer starts from it, and it stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled in onCreate from string resources and fixed asset names; read later by the timer and
     * button callbacks.
     */
    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a private file separate
     * from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemNumber) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemNumber, false);
    }

    public void saveSubscribeItemValueToPref(String itemNumber, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously before returning; its boolean result is not used here.
        editor.putBoolean(itemNumber, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Loaded from the same string resource as ejercicioName, so the left button announces the
        // same name as the right button.
        ejercicio0Name = getResources().getString(R.string.man_m2_8);

        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        TextView tituloTV = findViewById(R.id.titulo);
        tituloTV.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {

            // The whole GIF is read into memory, because GifImageView takes its frames as a byte
            // array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        final ImageView buttonInfoEjer1 = findViewById(R.id.ejer27);
        buttonInfoEjer1.setImageResource(R.drawable.ic_ejercicios);
        buttonInfoEjer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Local copies are captured by the info listener below, which can only read effectively
        // final locals.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout botonDesc = findViewById(R.id.info);
        botonDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the animation and flags the pause before opening the detail screen, so the
                // countdown halts on its next tick instead of finishing in the background.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. When it is false the ad is loaded
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        final TextView mTextPause = findViewById(R.id.textPausa);
        mTextPause.setText(R.string.preparate);
        // The default preferences hold the "pito" and "voz" switches, both read with a default of
        // true, so sound and speech are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get intervals
        String workoutDuration = "10";

        // Countdown length in seconds; with "10" the timer below runs for 10000 ms.
        duration = Integer.parseInt(workoutDuration);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so the falling
        // progress value drains it the other way.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // One TTSManager serves the finish announcement and every button that speaks.
        ttsManager.init(this);

        long millisInFuture;
        long msInFuture;

        millisInFuture = (long) (duration * 1000);
        msInFuture = millisInFuture;

        final ImageView buttonInfoEjer2 = findViewById(R.id.buttonInfoClases);
        (buttonInfoEjer2).setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick (View view){

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is flagged as paused before the giant-set info dialog is created
                // for this activity.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_27.this);

            }
        });

        // Ticks every 100 ms, so a pause or cancel takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(msInFuture, 100) {
            public void onTick(long millis) {
                // Cancelling from inside the tick leaves timeRemaining at the last running tick's
                // value, which the play button resumes from.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds: 9950 ms displays as 9.
                    textView.setText(String.valueOf(millis / 1000));
                    // The divisor is duration * 10, which scales the value to 0–100: with duration
                    // 10, 10000 ms gives 100, 5000 ms gives 50 and 99 ms gives 0.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }

            public void onFinish() {

                // The whistle and the spoken exercise name are each controlled by their own
                // preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(i);

                // Makes transition seamless
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from the exercise does not return to this pause
                // screen.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog opens first, then the countdown and animation are paused while
                // it is showing.
                new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before the share chooser opens keeps the countdown from finishing while
                // the user is in another app.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonPLAY = findViewById(R.id.continuar);
        buttonPLAY.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Announces the resume only when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudar);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;// Resume the countdown
                isCanceled = false;

                // Instantiate a new CountDownTimer with the remaining time
                long millisInFuture;
                long msInFuture;
                // The new countdown starts from the last recorded remaining time; for example,
                // pausing at 6300 ms resumes a 6300 ms timer.
                millisInFuture = timeRemaining;
                msInFuture = millisInFuture;
                // The old timer is cancelled before it is replaced, so two timers never write to
                // the same text view and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(msInFuture, 100) {
                    public void onTick(long millis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }

                    public void onFinish() {

                        // Like the first timer's finish, this announcement follows the "pito" and
                        // "voz" preferences.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(i);

                        // Makes transition seamless
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();

            }
        }));

        final ImageView pausebutton = findViewById(R.id.pausa);
        pausebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only the flag is set here; the running timer stops itself on its next tick and
                // keeps timeRemaining for the play button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String reanudar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(reanudar);
                }

            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself and onStop does not
                // schedule a resume after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s0 = ejercicio0Name;
                    ttsManager.initQueue(s0);
                }

                // Goes back to the previous exercise screen, MainActivity26.
                Intent mainActivity = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(mainActivity);

                // Makes transition seamless
                overridePendingTransition(0, 0);

                // Plain finish() closes only this activity, unlike the finishAffinity call used
                // when the countdown ends.
                finish();

            }
        });

        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = ejercicioName;
                    ttsManager.initQueue(s1);
                }

                // Skips the rest of the countdown and opens this exercise's screen directly.
                Intent mainActivity = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(mainActivity);

                // Makes transition seamless
                overridePendingTransition(0, 0);

                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play handler, which speaks the resume prompt if voice is
            // enabled and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it shows the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds, wires and shows the exit confirmation dialog; callers create it only
     * for that side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            // Configurar el diálogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with back or an outside tap. Like the close and continue
            // buttons, this leaves the countdown paused until the play button is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish(), so the onStop that follows does not mark
                    // the countdown for resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();



        }


    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad is loaded into the
        // banner.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);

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

        // The banner is forwarded the activity's resume, pause and destroy events so it can run
        // and stop with the screen.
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
