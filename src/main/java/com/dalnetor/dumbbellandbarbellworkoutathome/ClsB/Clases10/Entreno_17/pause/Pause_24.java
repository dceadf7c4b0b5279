/*
 * Runs a ten-second countdown screen that shows one exercise's title, looping GIF and image, then
 * whistles, speaks that exercise's name and opens MainActivity24 when the time runs out. The
 * countdown, the on-screen buttons and the lifecycle methods share three fields: isPaused,
 * isCanceled and timeRemaining. Each timer tick checks the two flags and cancels its own timer
 * once either is set. The continuar button builds a new timer from the last remaining time it
 * recorded. onStop and onStart use the same path to suspend and resume a running countdown, and a
 * saved subscription flag decides whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity itself does the pausing and resuming: buttons only set flags, and the timer reacts
 * to them on its next tick.
 */
public class Pause_24 extends AppCompatActivity {


    /**
     * The exercise fields are filled once in onCreate from fixed resources and literals.
     * ejercicioName is shown as the title and spoken on completion, while ejercicio0Name is spoken
     * only by the back button.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Shared by every spoken prompt on this screen. It is initialised in onCreate before any timer
     * or button can use it.
     */
    private TTSManager ttsManager = null;
    /**
     * Setting this flag does not stop the timer directly. The next onTick sees it and calls
     * cancel().
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen. Unlike a plain pause, it also keeps onStop from arranging a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each running tick, so it holds the milliseconds left at the last tick before a
     * pause. The continuar button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*  BILLING */

    public static final String PREF_FILE = "MyPrfDB";  //name of the shared preference file

    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags are read from this named file, not
     * from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so the banner shows until a purchase flag is
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId){
        return getPreferenceObject().getBoolean(subscribeId,false);
    }
    /**
     * commit() writes synchronously, so the flag is already on disk when this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeId,boolean value){
        getPreferenceEditObject().putBoolean(subscribeId,value).commit();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked, so a rotation never recreates the activity and resets the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        ejercicio0Name = getResources().getString(R.string.man_m9_10);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        // These are an asset file name and a video id. They go unchanged to DetailActCls as
        // extras.
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";


        // Set ejercicios.
        TextView mejercicio1 = findViewById(R.id.titulo);
        mejercicio1.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed. The screen then
        // runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Set icon .
        final ImageView mejer1 = findViewById(R.id.ejer24);
        mejer1.setImageResource(R.drawable.ic_ejercicios);
        mejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Set image.
        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // These final copies let the anonymous listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout mdetail = findViewById(R.id.info);
        mdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. Nothing resumes it automatically
                // on return, because onStop sees isPaused already set and leaves resumeOnStart
                // false; the user must press continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                final Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**************************************************************************************************************************************
         * ADs
         **************************************************************************************************************************************/

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Hide the banner for any active subscription
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // Any one of the three subscription flags hides the banner, and then no ad request is
            // made at all.
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }


        TextView texttitulo = findViewById(R.id.textPausa);
        texttitulo.setText(R.string.preparate);


        // The "pito" and "voz" keys read from these default preferences default to true, so the
        // whistle and the voice play unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 10 seconds. It is also the divisor for the progress
        // scale in onTick.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it fill and drain from the opposite end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 gives 10000 ms as the starting time, with ticks every 100 ms.
        long milleseconds = duration * 1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This pauses the countdown the same way the detail link does; only continuar
                // restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_24.this);

            }
        });


        // new CountDownTimer(startTime, interval)
        countDownTimer = new CountDownTimer(milleseconds, 100) {

            // Each running tick records the remaining time, and a tick after a pause cancels the
            // timer instead.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 9950 ms displays as 9 and the last second
                    // displays as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For duration 10, the divisor is 100, so 10000 ms maps to 100 and 4500 ms
                    // maps to 45. The bar runs on a 0–100 scale that shrinks as time passes.
                    int time = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(time);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // This runs only if no pause or cancel stopped the timer first. The whistle and the
            // voice each depend on their own preference.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {

                    String welcome = ejercicioName;
                    ttsManager.initQueue(welcome);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the task, so back
                // from MainActivity24 does not return here. The back and next buttons use plain
                // finish() instead.
                finishAffinity();
            }
        }.start();


        // Cerrar rutina
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog shows it at once. The countdown is paused behind it and
                // stays paused after the dialog closes.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share sheet pauses the countdown like the other overlays. The text sent is a
                // fixed store link.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        }));

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // The spoken "continue" prompt plays on each resume, including the automatic one
                // from onStart.
                if (sharedPref.getBoolean("voz", true)) {

                    String welcome = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(welcome);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This is the time left at the last running tick. If onStop cancelled the timer
                // between ticks, up to one interval of progress is repeated.
                long milleseconds = timeRemaining;
                // new CountDownTimer(startTime, interval)
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick and finish
                    // together, which would open MainActivity24 twice.
                    countDownTimer.cancel();
                }
                // This is a copy of the original timer's callbacks, but the length comes from
                // timeRemaining. The progress formula still divides by the full duration, so the
                // bar continues from where it stopped.
                countDownTimer = new CountDownTimer(milleseconds, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(time);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String welcome = ejercicioName;
                            ttsManager.initQueue(welcome);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag and stops the GIF; the timer cancels itself on its
                // next tick. timeRemaining keeps the value the continuar button will use.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String welcome = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(welcome);
                }



            }
        });

        // BUTTON BACK
        final ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume for this finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = ejercicio0Name;
                    ttsManager.initQueue(welcome);
                }

                // Only finish() is used here, so earlier activities in the stack stay in place
                // when MainActivity23 opens.
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //NEXT BUTTON
        final ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead follows the same path as the timer ending, without the whistle,
                // and it uses finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = ejercicioName;
                    ttsManager.initQueue(welcome);
                }

                // The destination is the same screen that the countdown's onFinish opens.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart cannot resume twice.
        // performClick runs the continuar listener, which restarts the timer and plays its voice
        // prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. One the user already paused stays paused
        // when the app returns, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF is stopped on every stop and restarted in each onStart, whether or not the
        // countdown resumes.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the close-routine dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exists only for its constructor, which builds the dialog, wires its three buttons and shows
     * it; callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // The dialog is cancelable, so tapping outside or pressing back dismisses it just like
            // the close and continue buttons. All three leave the countdown paused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

            //  CLOSE DiALOG
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // EXIT DRUTINA
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled also keeps onStop from scheduling a resume while this activity
                    // finishes.
                    isCanceled = true;

                    // finish() and startActivity() both run before the activity actually ends, so
                    // the launch still uses this activity's context.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                }
            });

            // CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Despite the button's name, this only dismisses the dialog; the countdown
                    // resumes through the screen's own continuar button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Registering DEVICE_ID as a test device makes that device receive test ads, while others
        // receive normal ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad has no effect on the countdown.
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

        // The banner's lifecycle mirrors the activity's. The null checks let these methods run
        // before the banner field is set.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        // Pausing the AdView here is separate from pausing the countdown, which onStop handles.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // The AdView is destroyed last, after the activity's own teardown, so it is not used
        // again.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
