/*
 * Runs one timed exercise: it shows the exercise title and an animated GIF read from assets,
 * counts down 35 seconds on a text view and progress bar, and then plays a whistle, speaks a cue,
 * opens Pause_2 and closes itself. Each control that interrupts the workout sets the shared
 * isPaused or isCanceled flag, and the running timer cancels itself when it next sees one of them.
 * The continue control reads timeRemaining and starts a fresh timer from it. onStop and onStart
 * pause and resume a running countdown through resumeOnStart. Banner and interstitial ads are
 * shown only while the monthly subscription flag in the "MyPrfDB" preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {


    /**
     * Holds the subscription flags. These are kept apart from the default preferences, which hold
     * the "voz" and "pito" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences      sharedPref;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * A key that was never saved reads as false, so a fresh install counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously on the calling thread and returns once the value is
        // stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Set during onCreate. ejercicioNext is appended to the spoken cue played before the pause
     * screen.
     */
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo ,ejercicioNext;
    /**
     * Sent as the test-device id in the banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;


    /**
     * Shared by every timer and click handler: isPaused stops the countdown for a resumable break,
     * and isCanceled marks the workout as left. timeRemaining holds the milliseconds from the last
     * live tick and stays 0 until the first tick. resumeOnStart is set only when onStop
     * interrupted a running countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must contain every view id looked up below, or the findViewById results are
        // null.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        String titulo = getResources().getString(R.string.man_m1_1);
        String desc  = getResources().getString(R.string.Desc_man_m1_1);
        String gif = "man_m1_1.gif";
        String video = "aVGlkS5OG_o";
        // Loaded from the same string resource as the title, so the cue before the pause names
        // this exercise.
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_14);




                final TextView ejercicio = findViewById(R.id.titulo);
                // The assignment inside setText also stores the title in ejercicioName.
                ejercicio.setText(ejercicioName = titulo);

                gifImageView = findViewById(R.id.gifImageView);

                try {
                    // Reads the whole asset into memory before handing it to the view. An
                    // IOException is ignored and setup continues without the animation.
                    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif = gif));
                    gifImageView.setBytes(bytes);
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }

                // Final locals so the anonymous click listener below can capture them.
                final String title = ejercicioName = titulo;
                final String name = ejercicioDesc = desc;
                final String gifS = ejercicioGif = gif;
                final String video1 = ejercicioVideo = video;

                ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
               ejer1.setImageResource(R.drawable.ic_tool_8);


                LinearLayout info = (LinearLayout) findViewById(R.id.info);
                // Opening the detail screen sets isPaused, so onStop does not arm resumeOnStart.
                // On return the countdown stays stopped until continue is tapped.
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(MainActivity1.this, DetailActCls .class);

                        intent.putExtra("titulo",  title);
                        intent.putExtra("desc", name);
                        intent.putExtra("gif",  gifS);
                        intent.putExtra("video", video1);


                        startActivity(intent);
                    }

                });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise lasts 35 seconds, which becomes 35000 ms for the first timer and the
        // divisor 350 in the progress formula.
        duration = Integer.parseInt("35");

        // DIALOGO INFO CLASES

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is paused before the info dialog is built. Nothing here resumes it.
                isPaused = true;
                DialogInfoClase14 dialogInfo = new DialogInfoClase14(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity1.this);


            }
        });


        // ADS

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks can only set GONE again. When it is false the banner ad is
        // loaded.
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


        // FIN ADS


        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from a pause. It is also invoked through performClick from onStart after onStop
        // interrupted a running countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // textView, progressBar and ttsManager are assigned later in onCreate, but this
                // handler and the timer it starts only run after onCreate returns, so they are set
                // by then.
                gifImageView.startAnimation();



                   isPaused = false;
                   isCanceled = false;
                   long countDownTime = timeRemaining;
                   // Cancels any timer still alive so two timers never drive the views at once.
                   if (countDownTimer != null) {
                       countDownTimer.cancel();
                   }
                   // A new timer is needed because the running one cancelled itself. It starts
                   // from the last ticked value, so at most one 100 ms interval is replayed.
                   countDownTimer = new CountDownTimer(countDownTime, 100) {
                       @Override
                       public void onTick(long millisUntilFinished) {
                           // Pause and close only set flags. A timer cancels itself on its
                           // next tick, within about 100 ms, once it sees either flag set.
                           if (isPaused || isCanceled) {
                               cancel();
                           } else {
                               // Integer division truncates: 34999 ms shows as 34.
                               textView.setText(String.valueOf(millisUntilFinished / 1000));
                               // Maps the remaining time onto 0 to 100: 35000 / 350 = 100, 17500 /
                               // 350 = 50, and below 350 ms it is 0.
                               int progress = (int) (millisUntilFinished / (duration * 10));
                               progressBar.setProgress(progress);
                               // Updated only on live ticks, so a pause keeps the value from the
                               // tick before it.
                               timeRemaining = millisUntilFinished;
                           }
                       }

                       @Override
                       public void onFinish() {
                           onCountdownFinish();
                       }
                   };
                   countDownTimer.start();


                // Voice cues are on unless "voz" is stored as false in the default preferences.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoRepetir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoRepetir);
                }
            }
        });


        ImageView buttonPause = findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoRepetir = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoRepetir);
                }
                // Pause the workout
                isPaused = true;
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building DialogCerrarRutina shows the dialog at once, so the unused local is
                // enough.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike close and back, this also sets isCanceled. Tapping continue clears both
                // flags again.
                isCanceled = true;
            }
        });

        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                // Both flags stop the timer and keep onStop from arming an automatic resume while
                // Pause_2 is on top. Unlike the countdown end, this path does not call finish(),
                // so this screen stays on the back stack.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String  pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue( pausa + ejercicioNext);
                }


                Intent Intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity1.this,  Pause_2.class);
                startActivity(Intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);

            }
        });




        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity1.this);
                gifImageView.stopAnimation();
                // Only pauses. Choosing to continue in the dialog just dismisses it, so the
                // countdown stays stopped until the continue image is tapped.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares the app's store listing link as plain text through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation flips the direction in which the bar fills.
        progressBar.setRotation(180);  //Rotacion de 180° barra de progexo
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created after the click handlers are installed, which is why those handlers only use it
        // once a click arrives.
        ttsManager.init(this);


        // 35 × 1000 = 35000 ms, ticking every 100 ms. This first timer starts as soon as onCreate
        // runs, and its tick body matches the continue handler's.
        long countDownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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


        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Assign the ID from strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));



        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, the next one is requested so one can be ready for
        // a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Generate a new ad request when the current ad is closed
                requestNewInterstitial();
            }
        });

        // Initial request for a new ad
        requestNewInterstitial();





    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one and returns while paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler so the resume follows the same path as a manual
            // resume, including its voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. One the user already
        // paused or left stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the exit dialog in place of leaving directly, and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }






    /**
     * Reached only from a timer's onFinish, which fires only when the timer was not cancelled. The
     * sound and voice settings default to on when unset.
     */
    private  void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String  pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue( pausa + ejercicioNext);
        }


        Intent goToNextActivity = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity1.this, Pause_2.class);
        startActivity(goToNextActivity);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so back from Pause_2 does not return to the finished
        // exercise.
        finish();
    }



    /**
     * Called only for users whose monthly subscription flag is false.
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

    // SHOW ADS

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. The banner was looked up even when
        // hidden, so it still receives these calls.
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

    /**
     * Builds, wires and shows the exit confirmation dialog from its constructor. As an inner class
     * it reaches the activity's flags, preferences and ads directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            super();
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout set the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);



            // Both dismiss buttons leave the activity's flags untouched, so the countdown stays
            // paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exits to the workout's class screen and shows the interstitial for users without the
            // monthly flag. It then sets isCanceled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                            Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno6.class);
                            startActivity(intent);

                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                    }
                                }

                             }else {
                                mInterstitialAd.show();
                            }
                            // Marks the workout as left, so any live timer cancels itself and
                            // onStop does not arm a resume.
                            isCanceled = true;



                            dialog.dismiss();
                            finish();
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

    /**
     * Loads the next interstitial with the same test-device setting the banner uses. It runs once
     * from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);

    }



}
