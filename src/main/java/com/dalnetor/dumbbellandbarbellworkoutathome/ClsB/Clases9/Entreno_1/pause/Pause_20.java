/*
 * Shows a 60-second rest countdown before the next exercise, with that exercise's title, looping
 * GIF and a draining progress bar. When the countdown ends it can whistle and speak the exercise
 * name, then opens MainActivity20 and closes the activities below it. The buttons and the timer
 * share the isPaused and isCanceled flags: a button sets a flag, and the running timer sees it on
 * its next tick and cancels itself. The continue button builds a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause the countdown while the screen is hidden and
 * resume it afterwards. A bottom banner ad is loaded unless the monthly subscription flag is
 * stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import android.view.WindowManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Reads the "MyPrfDB" store in mode 0, which is Context.MODE_PRIVATE; the subscription flags
     * below are kept here, apart from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; that result is discarded
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds; it sets the timer length and also scales each tick into a
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every pausing button; the running timer's next tick reads it and cancels itself, so a
     * pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set by the navigation buttons and by the exit dialog so that no later tick keeps updating a
     * screen that is being left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue restarts from this value. It stays
     * 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes only countdowns that
     * the user did not pause.
     */
    private boolean resumeOnStart = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is what the left button speaks; ejercicioName is spoken on finish and by
        // the right button.
        ejercicio0Name = getResources().getString(R.string.man_m8_10);
        ejercicioName = getResources().getString(R.string.man_m8_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_10);
        ejercicioGif = "man_m8_10.gif";
        ejercicioVideo = "Gxc29CO1BUQ";

        TextView textTitle = findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view; if opening it throws IOException,
        // the view is left without a GIF and setup continues.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks entry 20 of the exercise strip with a red tint.
        ImageView imageEjerciciosActive = findViewById(R.id.ejer20);
        imageEjerciciosActive.setImageResource(R.drawable.ic_ejercicios);
        imageEjerciciosActive.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageTipo = findViewById(R.id.image);
        imageTipo.setImageResource(R.drawable.clases_b_09);

        // Final local copies that the info listener below captures for the intent extras.
        final String titulo = ejercicioName ;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;

        LinearLayout textCategoria = findViewById(R.id.info);
        textCategoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick; returning from the detail screen does not
                // resume it, because onStop then sees isPaused already set, so the user has to
                // press continue.
                isPaused = true;

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_20.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Visibility depends on the monthly flag alone: when it is set the banner is hidden (the
        // inner checks set the same value again); when it is not, the ad is requested whatever the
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

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest always lasts 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and widened to long.
        long length = duration * 1000;

        ImageView imageInfo = findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown the same way as the info row above.
                DialogInfoClase9Entreno1 dialogInfoClase9Entreno1 = new DialogInfoClase9Entreno1(Pause_20.this);
            }
        });

        // Ticks every 100 ms, so the seconds label and the bar update ten times a second.
        countDownTimer = new CountDownTimer(length, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled ) {
                    textView.setText("" + millisUntilFinished / 1000);

                    // Gives the percentage of the full length that remains: the divisor is 60 * 10
                    // = 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int process = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(process);
                    // Saved only while running, so a paused countdown keeps the value it had when
                    // it stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {

                // Both the "pito" and "voz" settings default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so going
                // back from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView imageClose = findViewById(R.id.buttonClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Back navigation and the close icon both open the exit dialog and pause the
                // countdown while it is shown.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown just as the other overlays do; it stays paused
                // after the chooser closes.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Speaks the resume phrase only when voice prompts are enabled.
                if(sharedPref.getBoolean("voz", true)) {

                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels the old timer so that two timers never count down and navigate at
                    // the same time; it may already have cancelled itself on a paused tick.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time while the progress value is still scaled
                // by the full duration, so the bar carries on from the same level: paused at 42000
                // ms, it resumes at 42000 and shows 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            int process = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(process);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Does the same on finish as the first timer: optional whistle and voice, then
                    // MainActivity20 with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels on its next tick, and timeRemaining keeps
                // the last running value for continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Sets both flags to stop the countdown, then goes back to MainActivity19;
                // finish() closes only this screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);

                }

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Skips the rest of the pause and opens MainActivity20 at once, closing only this
                // screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String name = ejercicioName;
                    ttsManager.initQueue(name);

                }

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including after a stop that was caused by the user
        // pausing.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses the continue logic: it speaks the resume phrase if voice
            // is on and restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user had already paused is left paused, so onStart will not resume
        // it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further tick may arrive to notice the flag while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so callers only create an instance and never
     * keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog; like the close and
            // continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   dialog.dismiss();
                                               }
                                           }
            );

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // isCanceled keeps the timer stopped while this
                                                   // screen finishes and the routine's overview
                                                   // activity opens.
                                                   isCanceled = true;
                                                   finish();
                                                   Intent intent = new Intent(context.getApplicationContext(), Clase9ActivityEntreno1.class);
                                                   startActivity(intent);
                                               }
                                           }
            );

            // Only dismisses the dialog; the countdown resumes only through the main continue
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   dialog.dismiss();
                                               }
                                           }
            );

            dialog.show();
        }
    }


    /**
     * Device ID passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private void setUpBottomBanner(){
        // Requests coming from the device registered above are served as test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks do nothing.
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
        // The banner's resume, pause and destroy calls follow the activity's own lifecycle; the
        // null checks cover a layout that has no banner view.
        super.onResume();
        // Resume the AdView.
        if(mBottomBanner !=null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {

        super.onPause();
        // Pause the AdView.
        if(mBottomBanner !=null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Destroy the AdView.
        if(mBottomBanner !=null)
            mBottomBanner.destroy();

    }
}
