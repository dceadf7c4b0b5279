/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name, an animated GIF
 * loaded from assets, a countdown with a progress bar, and a bottom ad banner unless a
 * subscription flag is stored. One CountDownTimer drives the screen, and the shared flags isPaused
 * and isCanceled let button handlers stop it, because each tick cancels the timer once either flag
 * is true. The remaining time is kept in timeRemaining, so the continue button, and onStart after
 * a trip to the background, can build a fresh timer from where the last one stopped. When the
 * countdown ends, or the user steps forward or back, optional whistle and speech cues play, then
 * the activity opens a pause screen and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Given to addTestDevice in setUpBottomBanner for every banner request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Name of the private preferences file holding the subscription flags; the voice and whistle
     * settings are read from the default preferences in sharedPref instead.
     */
    public final static String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Created near the end of onCreate; the click handlers and onCountdownFinish only use it after
     * that point.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the workout; the running timer sees it on its next
     * tick, at most 100 ms later, and cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Marks that the user left the exercise through a skip or the exit dialog; like isPaused it
     * stops the timer, and only the continue button clears it.
     */
    private boolean isCanceled = false;


    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Milliseconds left as of the last tick. It stays 0 until the first tick, so pressing continue
     * before then builds a timer of zero length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;



    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A missing key reads as false, so a device with no stored purchase shows the ad.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds, used both to size the first timer and as the divisor that scales
     * ticks to progress.
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        this.ejercicioName =  (getResources().getString(R.string.barra_m3_15));
        this.ejercicioDesc = (getResources().getString(R.string.Desc_barra_m3_15));
        this.ejercicioGif = ("barra_m3_15.gif");
        this.ejercicioVideo =("2kt9o2PNYZ0");

        // Name of the following exercise, spoken before this screen hands over to the next pause
        // screen.
        this.ejercicioNext = (getResources().getString(R.string.man_m3_4));



        ImageView miviewsersizeru = MainActivity12.this.findViewById(R.id.image);
        miviewsersizeru.setImageResource(R.drawable.clases_b_09);

        TextView textersizeBR = MainActivity12.this.findViewById(R.id.titulo);
        textersizeBR.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An unreadable asset is caught and ignored, which leaves the view without an animation
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }




        // Local copies captured by the info listener below; they hold the values set above.
        final String titulo = this.ejercicioName;
        final String desc =  this.ejercicioDesc;
        final String gif  =   this.ejercicioGif;
        final String video =  this.ejercicioVideo;




        ImageView ejer12 =  findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);




        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, the countdown is not resumed automatically on return.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;



                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });









        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed into duration; a value of 35 gives a first timer of 35 000 ms.
        final String SetTiempo = "35";
        duration = Integer.parseInt(SetTiempo);



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClase9Entreno10(MainActivity12.this);


            }
        });





        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner, and the nested yearly and lifetime checks only
        // hide it again. A false monthly flag leads to setUpBottomBanner, so an ad is requested.
        boolean isItemMonthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isItemMonthlyPurchased) {

            mBottomBanner.setVisibility(View.GONE);

            boolean isItemYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isItemYearlyPurchased) {

                mBottomBanner.setVisibility(View.GONE);

                boolean isItemLifetimePurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (isItemLifetimePurchased) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {

            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restart timer from the remaining time


                gifImageView.startAnimation();
                isPaused = false; // Reset the pause flag
                isCanceled = false; // Reset the cancel flag

                // A new timer is built rather than resuming the old one. Cancelling any previous
                // timer first keeps two timers from writing to the same views.
                final long TIMER_DURATION = timeRemaining ; //   timeRemaining in milliseconds
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(TIMER_DURATION, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining milliseconds divided by duration*10. With
                            // duration 35 the divisor is 350, so 35 000 ms gives 100, 17 500 ms
                            // gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer if isPaused or isCanceled is true
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();



                // "voz" defaults to true, so speech plays until the setting is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(text);
                }


                  }
        });




        // Pause only sets the flag. The timer stops on its next tick, and timeRemaining keeps the
        // value that continue resumes from.
        ImageView  pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();



                if (sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(text);
                }


                isPaused = true;





            }
        });


        // Going back a step works like this: both flags stop the timer, speech names the current
        // exercise, and Pause_12 replaces this screen. Calling finish removes this activity, so
        // back navigation skips it.
        ImageView left = (ImageView) findViewById(R.id.left);
                 left.setOnClickListener(new View.OnClickListener() {
                    @Override
                     public void onClick(View v) {

                        isPaused = true;
                         isCanceled = true;

                                 if (sharedPref.getBoolean("voz", true)) {
                                String plas1 = (getResources().getString(R.string.pausa));
                                String nombreDia = ejercicioName;
                                ttsManager.initQueue(plas1 + nombreDia);
                               }


                          Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                                 startActivity(intent);
                                 overridePendingTransition(0, 0);
                                 finish();


                     }
                });



        // Skipping forward follows the same steps as onCountdownFinish, without the whistle, and
        // leads to Pause_13.
        ImageView right = (ImageView) findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                                     if (sharedPref.getBoolean("voz", true)) {
                                    String plas1 = (getResources().getString(R.string.pausa));
                                    String nombreDia = ejercicioNext;
                                    ttsManager.initQueue(plas1 + nombreDia);
                                }



                            Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                                     startActivity(intent);
                                     overridePendingTransition(0, 0);
                                     finish();

                    }
                });


        // The dialog sets no flag itself. Only its exit button sets isCanceled, so closing it or
        // choosing continue leaves the workout paused until the on-screen continue button is
        // pressed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina cdla =new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // Sharing pauses the workout, and as with the other pausing buttons, the timer stays
        // stopped afterwards.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);


            }
        });


        // These views must be found before the first timer starts below, because every tick writes
        // to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as progress
        // drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);




        // duration 35 gives 35 000 ms, with a tick every 100 ms.
        long TIMER_DURATION = duration * 1000;
          countDownTimer = new CountDownTimer(TIMER_DURATION, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The pause and exit buttons stop this timer through the flags; it cancels
                    // itself on the first tick after either flag is set.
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
                    onCountdownFinish();
                }
        }.start();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including after the detail screen or a dialog
        // stopped it.
        gifImageView.startAnimation();
        // performClick reuses the continue handler. Resuming after a background trip therefore
        // also resets both flags and speaks the continue cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is remembered; one the user paused stays paused
        // when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        this.isPaused = true;

    }

    /**
     * Reached from either timer's onFinish. The whistle and speech depend on the "pito" and "voz"
     * settings, both true by default, and the activity then hands over to Pause_13.
     */
    private void onCountdownFinish() {

        // Sets the bar to empty explicitly rather than relying on the value left by the last tick.
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }



        if (sharedPref.getBoolean("voz", true)) {

                String plas1 = (getResources().getString(R.string.pausa));
                String nombreDia = ejercicioNext;
                ttsManager.initQueue(plas1+nombreDia);

        }


        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();



    }


    /**
     * Builds and shows the exit confirmation inside its constructor, so creating an instance is
     * enough and callers keep no reference to it.
     */
    private class  DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog is also dismissed by tapping outside it or pressing
            // back, with the same effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before leaving, so a timer that ticks again cancels itself
                    // instead of reaching onFinish and opening a pause screen.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    startActivity(intent);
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


    private void setUpBottomBanner() {

        // The test device id is added to the request here; the listener callbacks below are empty.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });

    }

    /**
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy, with a null guard in each.
     */
    @Override
    public void onResume() {
        super.onResume();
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
