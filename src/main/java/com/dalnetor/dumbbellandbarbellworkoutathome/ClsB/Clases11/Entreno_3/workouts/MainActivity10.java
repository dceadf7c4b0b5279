/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title, a GIF read
 * from assets and a 35-second countdown with a progress bar and seconds text. Every timer tick
 * checks two flags, isPaused and isCanceled. Any button that interrupts the exercise sets them,
 * and the running timer then cancels itself. Resuming builds a new timer from timeRemaining. When
 * the countdown ends, or the user skips forward or back, a cue is spoken if voice is enabled, a
 * pause screen opens and this activity finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by the info, pause, close, share, back and forward buttons and by onStop. A running
     * timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (back, forward or leaving the routine). onStop
     * then does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor, so changing it
     * rescales both the countdown and the bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. The continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it by simulating a tap
     * on continue.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    /**
     * Exercise data set once in onCreate and then passed to the detail screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so a device with no stored subscription is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //----------------------------------------------------------------------
        //datos del ejercicio
        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif = "man_m1_8.gif";
        ejercicioVideo = "92NOG_GGx1Y";
        // Name spoken in the cue when moving forward or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.man_m1_8);


        //----------------------------------------------------------------------
        //imagen destacada en el titulo
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //------------------------------------------------------------------------------------------
        // Get GifImageView from layout
        gifImageView = findViewById(R.id.gifImageView);
        // Convert .gif file to byte array
        byte[] gifByteArray = null;
        try {
            // The whole GIF is read into memory. If opening it fails, the byte array stays null
            // and the view gets no animation.
            gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        } catch (IOException e) {
        }
        // Pass byte[] to GifImageView
        if (gifByteArray != null) {
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        }


        //------------------------------------------------------------------------------------------
        //datos para la pantalla de detalle
        final String titulo2 = ejercicioName;
        // Copied into final locals so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //icono del ejercicio
        ImageView image2 = (ImageView) findViewById(R.id.ejer10);
        image2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout b1 = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the exercise. The timer stops on its next tick and
        // stays stopped until continue is tapped.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity10.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });



        //------------------------------------------------
        //temporizador tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 35-second duration, so the first countdown runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");


        ImageView infoc1 = (ImageView) findViewById(R.id.buttonInfoClases);
        infoc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog also pauses the countdown, so the user must tap continue to
                // resume.
                new DialogInfoClase9Entreno1(MainActivity10.this);
            }
        });



        //------------------------------------------------------
        //subs
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly subscription flag is true. Otherwise an ad request
        // is loaded into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        //------------------------------------------------------
        //funciones temporizador
        //empezar
        ImageView b3 = (ImageView) findViewById(R.id.continuar);
        // Continue resumes from timeRemaining, not from the full duration. Any earlier timer is
        // cancelled first so that two timers never update the same views.
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duration =  timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. Example: if the exercise was paused with 17600 ms left, the
                // timer resumes showing 17 and a progress of 17600 / 350 = 50.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A set flag stops this timer from inside its own tick, so at most one
                        // more tick runs after a button sets it. timeRemaining keeps its last
                        // value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds to a 0–100 value. With duration 35
                            // the divisor is 350, so 35000 ms gives 100 and 3500 ms gives 10.
                            int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // Voice is treated as enabled when the preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

            }
        });



        //pausar
        ImageView b2 = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer notices it on its next tick and cancels itself,
        // leaving timeRemaining for continue.
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;

            }
        });


        //back
        ImageView b5 = (ImageView) findViewById(R.id.left);
        // Back marks the timer canceled and announces a pause followed by this exercise's name. It
        // then opens Pause_10 without a transition animation and closes this activity.
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String ejNext = ejercicioName;
                    ttsManager.initQueue(str + ejNext);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //forward
        ImageView b6 = (ImageView) findViewById(R.id.right);
        // Forward works like back but speaks ejercicioNext and opens Pause_11, the same screen
        // reached when the countdown finishes.
        b6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String ejNext = ejercicioNext;
                    ttsManager.initQueue(str + ejNext);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //---------------------------
        //cerrar rutina
        ImageView b_cerrar = (ImageView) findViewById(R.id.buttonClose);
        // The close dialog is shown and the exercise paused. Dismissing the dialog does not
        // restart the timer, so continue must be tapped.
        b_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //share
        ImageView b_share = (ImageView) findViewById(R.id.buttonShare);
        b_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise before handing a plain-text message to the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




        //---------------------------
        //temporizador
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill shrinks toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // The TTS manager is created here, and click handlers only run after onCreate returns, so
        // it exists whenever a handler queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity10.this);


        // Starts as soon as the screen is created, with the full 35000 ms.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only a
        // return from onStop triggers the automatic continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which clears both flags and restarts the
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. One already paused or canceled stays
        // stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close-routine dialog instead of leaving, and the exercise stays
        // paused until continue is tapped.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Confirmation dialog that builds and shows itself in its constructor, so callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside tap dismisses it just as the continue
            // button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon only dismisses the dialog, and the exercise stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving marks the timer canceled and opens the routine screen; the dialog
                    // and this activity are then closed.
                    isCanceled = true;
                    startActivity(new Intent(
                            getApplicationContext(),
                            Clase11ActivityEntreno3.class));
                    dialog.dismiss();
                    finish();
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
     * Shared end point of both timers. It resets the bar to 0, then plays the whistle and speaks
     * the cue if their preferences allow (both default to on). Finally it opens Pause_11 and
     * finishes, so this screen does not stay in the back stack.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String ejNext = ejercicioNext;
            ttsManager.initQueue(str + ejNext);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Runs only for users without the monthly flag. Both listener callbacks are empty.
        AdRequest adReq = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adReq);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }

        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
