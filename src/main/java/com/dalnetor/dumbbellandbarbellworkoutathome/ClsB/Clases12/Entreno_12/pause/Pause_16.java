/*
 * Runs a 60-second rest screen before the exercise named by ejercicioName, showing its title and
 * asset GIF, a countdown in text and on a progress bar, and a bottom ad banner unless a
 * subscription flag is stored. Every timer tick reads the shared isPaused and isCanceled flags:
 * pausing only sets a flag, so the next tick cancels the running timer, and "continuar" builds a
 * new timer from timeRemaining, the value saved by the last unpaused tick. When a timer finishes
 * it plays a whistle and speaks the exercise name, each if its default-preference switch allows,
 * then opens MainActivity16 and calls finishAffinity. onStop pauses a running countdown and sets
 * resumeOnStart, so onStart can resume it through the continue button's own click handler.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Hidden in onCreate when any subscription flag is stored; otherwise loaded by
     * setUpBottomBanner and kept in step with the activity through onResume, onPause and
     * onDestroy.
     */
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is only spoken by the back button, while ejercicioName is shown as the title,
     * passed to the detail screen and spoken on finish and forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Each onTick reads this flag and isCanceled, and either one being true makes that tick cancel
     * its own timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and cleared by onStart before it resumes.
     */
    private boolean resumeOnStart = false;


    //Preferences file holding the subscription state
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE; this is a separate file from the default preferences that
     * hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A subscription ID never written reads as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(final String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(final String itemId, final boolean isAvailable) {
        // commit writes synchronously and returns whether it succeeded; the result is ignored
        // here.
        getPreferenceEditObject().putBoolean(itemId, isAvailable).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m6_3);

        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView ejer16 = findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView next = findViewById(R.id.image);
        next.setImageResource(R.drawable.clases_b_09);


// Buttons Detail Act
        String tituloPopup = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses the countdown; it stays paused after the detail screen closes until
                // continuar is pressed or onStop/onStart resume it.
                isPaused = true;

                Intent popupIntent = new Intent(Pause_16.this, DetailActCls.class);
                popupIntent.putExtra("titulo", tituloPopup);
                popupIntent.putExtra("desc", desc);
                popupIntent.putExtra("gif", gif);
                popupIntent.putExtra("video", video);
                startActivity(popupIntent);

            }
        });


        //BANNERS DEL LAYOUT

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check If In-App purchase is there, then programatically hide the ads (Bottom Banner)
        // the ads which were added at design time.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the monthly, biyearly or yearly IDs being true is enough to hide the
            // banner and skip the ad request.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        //TIMER


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText((R.string.preparate));


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; all progress arithmetic below divides by it.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks arrive every 100 ms, so a pause takes effect within about a tenth of a second.
        long interval = 100;
        // 60 seconds times 1000 gives 60000 ms; the long literal keeps the product in long
        // arithmetic.
        final long countDownMillis = duration * 1000L;


        final ImageView clases = findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is only created here; this screen just stops the GIF and pauses the
                // timer.
                new DialogInfoClase9Entreno4(Pause_16.this);
            }
        });


        countDownTimer = new CountDownTimer(countDownMillis, interval) {
            public void onTick(long countDownInterval) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms left shows "59".
                    textView.setText(String.valueOf(countDownInterval / 1000));
                    // duration * 10 is one percent of the total in ms, so the result is the
                    // percentage left: 30000 / 600 = 50.
                    int progress = (int) (countDownInterval / (duration * 10));
                    progressBar.setProgress(progress);
                    // The resume point only advances while running, so a paused timer keeps the
                    // last good value.
                    timeRemaining = countDownInterval; // actualizar el tiempo restante
                } else {
                    // Si se pausa o cancela el tiempo, cancelar el CountDownTimer
                    cancel();

                }
            }


            @Override
            public void onFinish() {

                // Both switches default to true, so whistle and voice play when the user never set
                // them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // suena el pito
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textweiter = ejercicioName;
                    ttsManager.initQueue(textweiter); // dice el nombre del ejercicio
                }

                progressBar.setProgress(0);


                // Like forward, finishing the rest opens MainActivity16.
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike back and forward, this closes every activity below this one in the task
                // that shares its affinity, not only this screen.
                finishAffinity();


            }
        }.start();

// Button Cerrar Rutina
        final ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina shows the dialog right away, and the timer is paused
                // while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


// Button Compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick the sharing app; the timer stays paused
                // afterward.
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });


// Boton Continuar
        final ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken both on a real tap and when onStart resumes through performClick.
                    String textweiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textweiter); // dice weiter
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled, so the new timer starts from the
                // last saved tick.
                long currentMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking together and calling onFinish
                    // twice, for example when continuar is pressed while already running.
                    countDownTimer.cancel();
                }
                // Each resume replaces countDownTimer, so onStop always cancels the newest
                // instance.
                countDownTimer = new CountDownTimer(currentMillis, interval) {
                    @Override
                    public void onTick(long countDownInterval) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(countDownInterval / 1000));
                            // Still divides by the full duration rather than currentMillis, so the
                            // bar resumes at the same percentage it showed when paused.
                            int progress = (int) (countDownInterval / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = countDownInterval; // actualizar el tiempo restante
                        } else {
                            // Si se pausa o cancela el tiempo, cancelar el CountDownTimer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's onFinish, both the "pito" and "voz" settings are
                        // checked here.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); // suena el pito
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textweiter = ejercicioName;
                            ttsManager.initQueue(textweiter); // dice el nombre del ejercicio
                        }

                        // Clears the bar before leaving, mirroring the first timer's onFinish.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });

// Boton Pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here; the next tick sees isPaused and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textweiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textweiter);
                }

            }
        });

// Boton Back
        final ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled too means the onStop that follows finish will not set
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textweiter = ejercicio0Name;
                    ttsManager.initQueue(textweiter); // dice el nombre del ejercicio
                }
                // Back goes to MainActivity15 and speaks ejercicio0Name, while forward and
                // finishing both go to MainActivity16.
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity call when the
                // countdown ends.
                finish();
            }
        });
// Boton Forward
        final ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags stop the running timer at its next tick, so it cannot also reach
                // onFinish and open a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textweiter = ejercicioName;
                    ttsManager.initQueue(textweiter); // dice el nombre del ejercicio
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming follows the same path, voice prompt
            // included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resume; one already paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no ticks may arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown while
        // it is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request is built with the DEVICE_ID constant registered as a test device.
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


    /**
     * Builds and shows the close-routine dialog in its constructor; callers only create an
     * instance and never keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it, and like the close and continue
            // buttons that leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Marks the session cancelled so the onStop that follows finish does not set
                    // resumeOnStart.
                    isCanceled = true;

                    // finish only schedules the activity to close, so starting
                    // Clase12ActivityEntreno12 afterward still works from the application context.
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase12ActivityEntreno12.class);

                    startActivity(i);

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

    @Override
    public void onResume() {
        super.onResume();
        // Guarded in case the banner view is missing from the layout.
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
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
