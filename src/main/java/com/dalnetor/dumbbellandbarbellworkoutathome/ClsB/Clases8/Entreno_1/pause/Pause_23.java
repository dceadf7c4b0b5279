/*
 * Shows a 70-second rest countdown before the next exercise in a workout sequence, with that
 * exercise's title and animated gif, and then moves on to the next workout screen. One
 * CountDownTimer at a time drives the seconds text and the progress bar. The pause, continue,
 * info, share, close and navigation listeners share the isPaused, isCanceled and timeRemaining
 * fields with it. A running timer cancels itself on its first tick after either flag is set, and
 * continue starts a new timer from timeRemaining. onStop and onStart pause and later resume a
 * countdown the user left running, and a bottom banner ad loads only when none of three stored
 * subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * The title, description, gif and video values are set once in onCreate. ejercicio0Name is
     * spoken only when stepping back, and ejercicioName is spoken on finish or when skipping
     * forward.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds. The progress formula in both timers divides by it, so it must
     * not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * While either flag is true, a running timer stops on its next tick. isCanceled is set only
     * when the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, as of the last tick that ran unpaused. The continue button builds
     * its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it pauses a countdown that was running, so that onStart resumes only
     * that countdown.
     */
    private boolean resumeOnStart = false;

    // Includi Sharedpreference manager
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode. These preferences are separate from the default ones held in
     * sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //Get biliing item status
    public boolean getSubscribeItemValueFromPref(String key) {
        // Gives false for a key that was never saved, so the banner shows by default.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save the billing item status
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //Definir Banners
    private AdView mBottomBanner;
    /**
     * Used only by setUpBottomBanner, where it is registered as a test device on the ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // These resources are read once. Every spoken text and every extra passed to the detail
        // screen comes from these fields.
        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.man_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_10);
        ejercicioGif = "man_m1_10.gif";
        ejercicioVideo = "TwToX4YGBKE";

        //Configurar textview con el nombre del ejercicio
        TextView mTextView = findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        //configurar imagen ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The gif is read from assets as raw bytes. On IOException the view is left without a gif
        // and the screen still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Configurar colores
        ImageView ejer23 = findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        //Variables para enviar
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout locationButton = (LinearLayout) findViewById(R.id.info);
        locationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means a return from the detail screen leaves the countdown stopped.
                // onStop sees isPaused and does not flag a resume, so the user must press
                // continue.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo );
                intent.putExtra("desc", desc );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });

        // La aparición de ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the three subscription keys is stored as true. Only
        // when all three are false is the ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        //Configurar el texto de pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (speech) switches. Both are
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_23.this);
        String durationStr = "70";
        // This always yields 70, so the countdown starts at 70000 ms.
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager is set up here, before any listener or timer can queue text.
        ttsManager.init(Pause_23.this);

        // 70 * 1000 = 70000 ms, computed in int arithmetic and widened to long.
        final long start = duration * 1000;

        //Configurar ventana emergente (dialogo)
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_23.this);
            }
        });

        //Configurar tiempo reloj corriendo
        countDownTimer = new CountDownTimer(start,100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds. For example, 69950 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining milliseconds divided by duration * 10 gives a percentage of the
                    // full rest. For example, 35000 / 700 = 50 and 70000 / 700 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer cancels itself from inside the tick. timeRemaining keeps its value
                    // from the last unpaused tick, and that value is where continue picks up.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name each play only when their switch is on.
                // Both default to on.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens below it in the task that
                // share its affinity. This leaves the next workout screen on top.
                finishAffinity();
            }

        }.start();


        ImageView buttonClose =  (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The countdown stays paused when the dialog is dismissed; only the continue
                // button restarts it.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text with the app's store address through a chooser. The countdown
                // is left paused.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        ImageView image1 = (ImageView) findViewById(R.id.continuar);
        image1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Speaks the resume prompt first, then clears both flags so the new timer's ticks
                // update the screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The paused timer is cancelled first. This replacement runs only for the time
                // left and uses the same percentage formula against the original duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's onFinish, this one follows the "pito" and "voz"
                        // settings.
                        if(sharedPref.getBoolean("pito", true)){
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

        // Pause sets only isPaused, so the running timer cancels itself on its next tick and keeps
        // timeRemaining for continue.
        ImageView image2 = (ImageView) findViewById(R.id.pausa);
        image2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView image3 = (ImageView) findViewById(R.id.left);
        image3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // finish then removes only this screen before the previous workout screen opens.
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

        ImageView image4 = (ImageView) findViewById(R.id.right);
        image4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the next workout screen directly, with
                // the same flags as the back button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible again, and resumes a countdown
        // that onStop paused; one the user paused stays as it was.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue listener, including its spoken prompt when "voz" is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and flagged. It is cancelled here
        // directly instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves at once. It opens the close dialog and pauses, just like the
        // close button.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and the instance is not kept. Its buttons
     * change the enclosing activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss it. Like the close and
            // continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose  = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // isCanceled stops the timer, so the workout never auto-advances. The activity
                    // then finishes and the workout overview screen opens.
                    isCanceled = true;
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno1.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call super; the listener adds no behavior.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle forwards pause, resume and destroy the banner together with the
        // activity. The null check skips them when the layout has no banner view.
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
