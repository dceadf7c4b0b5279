/*
 * Runs one timed step of a workout sequence. It shows the exercise title, an animated GIF read
 * from assets and a ten-second countdown with a progress bar, and opens the next screen, M7, when
 * the countdown ends. The countdown is never paused directly: the buttons, dialogs and lifecycle
 * callbacks set the shared flags isPaused and isCanceled, and the running timer cancels itself on
 * its next tick. The continue button then builds a new timer from the remaining time that the last
 * tick saved in timeRemaining. The ad banner is hidden when any subscription flag is stored in the
 * MyPrfDB preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds all countdown state in fields so that the anonymous listeners, the timers and the
 * lifecycle callbacks all read and change the same values.
 */
public class P7 extends AppCompatActivity {
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * These are set once in onCreate from string resources and literals. ejercicioName is spoken
     * when this step ends or is skipped forward, and ejercicio0Name is spoken when stepping back.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    //..................AUDIO
    private TextView textView;
    /**
     * Created and initialised in onCreate, then used by every spoken cue: the start of the next
     * step, "continue" and "pause".
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Besides the start length, this is the scale for the progress math: dividing the remaining
     * milliseconds by duration * 10 gives a 0–100 value.
     */
    private int duration; //in seconds
    /**
     * Set by every control that stops the countdown. Timers check it on each tick, so the stop
     * takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, this marks that the user has left the step (back, next or exit). onStop
     * uses it so it does not plan a resume for a step that is being left.
     */
    private boolean isCanceled = false;
    /**
     * The last remaining time, in milliseconds, seen by a tick while the countdown was running.
     * The continue button uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running. onStart clears it and presses continue,
     * so a countdown stopped by leaving the app starts again by itself.
     */
    private boolean resumeOnStart = false;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences that hold the sound and voice settings.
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

    /**
     * Returns false for any item that has never been saved, so with no stored purchase the banner
     * is shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemString) {
        return getPreferenceObject().getBoolean(itemString, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously before it returns. Its boolean result is ignored
        // here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotating the device does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and the countdown before showing the info dialog. Nothing here starts them
        // again, so the user resumes with the continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno10 dialogInfoClases5Nivel1Entreno1 = new DialogInfoClases5Nivel1Entreno10(P7.this);
            }
        });



        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);

        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory before the
            // animation starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ico1 = (ImageView) findViewById(R.id.ejer7);
        ico1.setImageResource(R.drawable.ic_ejercicios);
        ico1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF file name and video id as
        // extras, and pauses the countdown first so it does not run out behind that screen.
        ejercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivity = new Intent(P7.this, DetailActCls.class);
                detailActivity.putExtra("titulo", titulo0);
                detailActivity.putExtra("desc", desc0);
                detailActivity.putExtra("gif", gif0);
                detailActivity.putExtra("video", video0);
                startActivity(detailActivity);
            }
        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        //.........CODIGO AUDIO
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both are read
        // with a default of true, so sound is on until set otherwise.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //duration in seconds
        String callDuration = "10";
        // Gives duration = 10 seconds, so the first timer runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt(callDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the other side as the progress value
        // falls toward zero.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //animacion next rutinas
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms. With 7300 ms left, the label shows 7300 / 1000 = 7 (integer
        // division, so it rounds down), and the bar shows 7300 / (10 * 10) = 73.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The timer stops itself instead of being stopped from outside, so every pause
                    // path only needs to set a flag. timeRemaining keeps the value from the last
                    // tick that ran.
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the whistle and speaks the next exercise's name, each only if enabled, then
            // moves on to M7 with no animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity. Pressing back on M7 therefore does not return to this step.
                finishAffinity();
            }
        }.start();


        //........BOTON ATRAS..........
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Closing the dialog without exiting leaves the
        // countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        // Boton Compartir
        ImageView imageView = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown because the chooser covers this screen. The share text is
        // the app's store link.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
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


        //Continuar Button
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by starting a new timer that runs for timeRemaining ms. Any existing timer is
        // cancelled first, so two timers never count down together. The progress math still uses
        // the full duration, so the bar continues from where it stopped.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-step handling as the first timer: optional whistle and voice,
                    // then M7 and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa Button
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag. The running timer notices it on its next tick, cancels itself and
        // keeps the last timeRemaining.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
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

        //Atras Button
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the current timer on its next tick and stops onStop from
        // planning a resume. The previous step, M6, then replaces this screen, and its name is
        // spoken first.
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente Button
        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        // Skips ahead to M7 like a finished countdown but with no whistle, and uses finish()
        // instead of finishAffinity, so only this activity closes.
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /**
     * Restarts the GIF on every start. If onStop paused a running countdown, this presses the
     * continue button in code, which runs the same resume steps as a user press, voice cue
     * included.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop(){
        super.onStop();
        // Acts only when the countdown is running, so a countdown the user already paused stays
        // paused when the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //......................CODIGO PARA ANUNCIOS
    private void setUpBottomBanner() {
        //Look for test device name in the logs while running the code on your device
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

    //Resume the banner on return from background
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Pause the banner when app is sent to background
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Destroy the banner
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //........POPUP BOTON ATRAS..........
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed, so the callers only need to
         * create it. It has no title, and its background is fully transparent so the custom
         * layout's own shape shows.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing the dialog does not clear isPaused, so the countdown stays
                    // stopped until continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled before finishing, so onStop does not plan a resume. It then
                    // returns to the workout screen, C5N1E10.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));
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

}
