/*
 * Runs the ten-second rest screen shown before one exercise of a giant-set routine. It shows that
 * exercise's title and looping GIF, and counts down on a text view and a reversed progress bar.
 * When time runs out, it plays a whistle and speaks the exercise name according to the "pito" and
 * "voz" settings, then opens MainActivity23. Pausing never stops the timer directly: handlers set
 * isPaused or isCanceled, the timer cancels itself on its next tick, and continuing builds a fresh
 * timer from timeRemaining. onStop and onStart use the same flags and the continuar button to
 * suspend and resume a running countdown, and the bottom banner appears only when no subscription
 * flag is stored in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; all spoken prompts on this screen are queued through
     * it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it scales both the millisecond total and the progress divisor.
     */
    private int duration;
    /**
     * isPaused stops the ticks but lets continuar resume; isCanceled is set when the screen is
     * being left, and onStop leaves the countdown alone when either is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with both flags clear; continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it suspends a running countdown, so the next onStart resumes it once and
     * clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the previous exercise, spoken only when the left button goes back.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Banner
     */

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * SharedPreferences
     */

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Shared Preferences storing the subscription state
     */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, apart from
        // the default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey,
                false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {

        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Fijar orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // findViewById returns null for any id this layout lacks, and the calls made on those
        // views below would then throw.
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m8_16);
        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        final TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before it is handed to the view; if the
            // asset cannot be read, the exception is swallowed and the screen runs without
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ejercicios n de n
        final ImageView ejercicios = findViewById(R.id.ejer23);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red color resource.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen ejercicio
        ImageView exeImage = findViewById(R.id.image);
        exeImage.setImageResource(R.drawable.clases_b_05);

        //onclick cuadro Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Pauses before opening the detail screen. Because isPaused is already set, onStop
            // will not arm resumeOnStart, so on return the user resumes with continuar.
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys hides the banner, and then no ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Prepararse
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound switches "pito" and "voz", each read with a default
        // of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String soundValue="10";

        // The rest length is parsed from a fixed string, giving duration 10.
        duration = Integer.parseInt(soundValue);

        //Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Triggering Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as an int and then widened; with duration 10 it gives 10000
        // ms.
        long a = duration * 1000;

        //dialog info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only the construction matters here, because the instance is not kept; the
                // countdown stays paused until continuar is pressed.
                DialogInfoGiantSet cdd2=new DialogInfoGiantSet(Pause_23.this);

            }
        });

        //Timer
        countDownTimer = new CountDownTimer(a, 100) {

            public void onTick(long millisUntilFinished) {

                // Every handler that pauses or leaves only sets these flags, and the running timer
                // cancels itself on its next tick, at most 100 ms later.
                if (!isPaused && !isCanceled) {
                    // Dividing by 1000 truncates, so 9999 ms shows 9 and the last second shows 0.
                    // The progress divisor duration * 10 turns the time left into hundredths of
                    // the total: with duration 10, 7350 ms left gives 7350 / 100 = 73.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // calculate progress
                    int progress = (int) ((millisUntilFinished / (duration * 10)));

                    // update progress bar
                    progressBar.setProgress(progress);
                    // Recorded only here, so a resume starts from the last value the user saw.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Sound prompts come first, then the bar is reset and MainActivity23 opens.
            // finishAffinity closes this activity and those below it with the same affinity, so
            // back does not return to the rest screen.
            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)) {
                    //Pito
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                //Finish progressBar
                progressBar.setProgress(0);

                //Intent
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch instant.
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        //Activar buttons options

        //Close
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)) {
                    //Tts
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                // Clearing both flags lets the new timer's ticks run, and clearing isCanceled also
                // lets onStop suspend it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer may still be alive between a flag change and its next tick,
                // so it is cancelled here to keep two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, but the progress formula still divides
                // by the full duration, so the bar resumes at its old level instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // calculate progress
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            // update progress bar
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: whistle, spoken name, bar reset, then
                    // MainActivity23 with finishAffinity.
                    public void onFinish() {

                        //Tts
                        if(sharedPref.getBoolean("pito", true)) {
                            //Pito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        //Indicator Progress Bar finish
                        progressBar.setProgress(0);

                        //Intent
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }

        });

        //pausa
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices on its next tick and
                // cancels itself, which leaves timeRemaining at the last shown value.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //Tts
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        //anterior
        ImageView left = findViewById(R.id.left);
        // It goes back to
        // MainActivity22 and speaks the previous exercise's name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well marks the screen as left, so onStop will not arm a
                // resume. The old timer cancels itself rather than reaching onFinish and opening
                // MainActivity23 on top.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //Tts
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                //Intent
                Intent i = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the timer
                // ends.
                finish();
            }
        });

        //skip
        ImageView right = findViewById(R.id.right);
        // It skips the rest and
        // opens MainActivity23 at once.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set for the same reason as in the left button, so the old timer
                // cannot finish on its own afterwards.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //Tts
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                //Intent
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continuar click reuses its restart logic, including the spoken
            // "continue" prompt when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended; one the user paused stays paused
        // when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses
        // the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers discard the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a touch outside dismisses the dialog just as the close and
            // continue buttons do, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from arming a resume before the level screen opens.
                    isCanceled = true;
                    finish();
                    Intent i1 = new Intent(getApplicationContext(), Clase5ActivityNivel_3.class);
                    startActivity(i1);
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

    /*
     * Bottom Banner
     * */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on screen.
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
        // mBottomBanner is assigned in onCreate whether or not an ad was requested, so these calls
        // also reach a hidden banner; the null check matters only for a layout without that id.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            // Pauses the banner's ad activity while the screen is not in the foreground.
            mBottomBanner.pause();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            // Releases the banner after the activity itself has been torn down.
            mBottomBanner.destroy();
        }
    }

}
