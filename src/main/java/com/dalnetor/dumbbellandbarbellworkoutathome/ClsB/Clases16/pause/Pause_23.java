/*
 * Runs a 60-second preparation countdown before one exercise of a workout sequence, then opens
 * MainActivity23 for that exercise. onCreate builds the screen, starts the looping GIF and the
 * first timer, and wires the buttons; the timers, button handlers, lifecycle callbacks and the
 * close dialog all coordinate through the shared isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick. Continuing builds a fresh timer from the last recorded remaining time. A banner ad is
 * shown unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Exercise texts are filled once in onCreate from string resources and a fixed asset name,
     * then read by the info screen, the spoken announcements and the title.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;

    //Progress Bar + TTS
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds, also used as the divisor base for the progress value, so
     * changing it rescales both the timer and the bar.
     */
    private int duration;

    /**
     * Set by every button that interrupts the countdown; a running timer checks it on each tick
     * and cancels itself, so the stop takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (prev, next or exit), so onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; the continue button restarts from this
     * value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it by pressing
     * the continue button programmatically.
     */
    private boolean resumeOnStart = false;

    //Gif
    private GifImageView gifImageView;


    //Para estado de subscripcion
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the same named file holds the subscription flags written
     * elsewhere.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    //BANNER ADS
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so a rotation cannot recreate the activity and restart the countdown
        // from 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same resource, so the prev button announces the same text as the
        // next button and the finish callback.
        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes; on an
        // IOException the view simply stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer23 = (ImageView)findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView)findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_16);



        //info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Final copies let the anonymous click listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen stops the GIF and pauses the timer; returning does not resume
        // it, so the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        //BANNER ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        boolean userSubmonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId); // valor de la suscripcion
        boolean userSubbi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId); // valor de la suscripcion
        boolean userSubyear = getSubscribeItemValueFromPref(SubsActivity.yearlyId); // valor de la suscripcion

        // Only the monthly flag decides: when it is true the banner is hidden, the bi-yearly and
        // yearly checks only repeat that hiding, and when it is false the banner is loaded
        // whatever the other two flags hold.
        if (userSubmonth) {
            mBottomBanner.setVisibility(View.GONE);
            if (userSubbi) {
                mBottomBanner.setVisibility(View.GONE);
                if (userSubyear) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

            //Texto relax
            TextView relax = (TextView) findViewById(R.id.textPausa);
            relax.setText(R.string.preparate);



        //PROGRESS BAR + TTS ===============
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With "60", duration is 60 and the total time below is 1000 * 60 = 60000 ms.
        String number = "60";
        duration = Integer.parseInt(number);
        //initialisierung Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);  //fortschirtsblauf umdrehen
        textView = (TextView) findViewById(R.id.timer);
        //initialisierung TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Zeit Timer
        long totalTimeCountInMilliseconds = 1000 * duration;

        //BOTON INFO CLASES

        ImageView infoclases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Showing the class info dialog pauses the countdown; nothing here resumes it when the
        // dialog closes.
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_23.this);


            }
        });




        //Cuenta atrás
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

            public void onTick(long leftTimeInMilliseconds) {

                if (isPaused || isCanceled) {
                    //cancel the timer
                    cancel();
                } else {
                // Integer division truncates, so 59950 ms left shows 59.
                long seconds = leftTimeInMilliseconds / 1000;
                textView.setText(String.valueOf(seconds));
                // Dividing by duration * 10 maps the remaining time onto 0 to 100: with duration
                // 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = leftTimeInMilliseconds;
            }
            }


            public void onFinish() {
                // The "pito" and "voz" preferences default to true, so the whistle and voice play
                // unless the user switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = ejercicioName;
                    ttsManager.initQueue(to_say);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the exercise screen does not return to this pause screen.
                finishAffinity();
            }
        }.start();



        //BOTON CERRAR
        ImageView butClose = (ImageView) findViewById(R.id.buttonClose);
        butClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the timer paused; both dialog buttons that keep the user
                // here only dismiss it, leaving the countdown paused.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }

        });




        //BOTON SHARE
        ImageView butShare = (ImageView) findViewById(R.id.buttonShare);
        butShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser covers the screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?" +
                        "id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        //BOTON CONTINUAR
        ImageView butContinue = (ImageView) findViewById(R.id.continuar);
        butContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(to_say);
                }

                //Timer continuar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last tick value; pressing continue before any tick has run
                // starts a timer of 0 ms.
                long totalTimeCountInMilliseconds = timeRemaining;

                // The previous timer is cancelled first so two timers cannot tick at once and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; the two must be kept in step when
                // either changes.
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
                    public void onTick(long leftTimeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = leftTimeInMilliseconds / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String to_say = ejercicioName;
                            ttsManager.initQueue(to_say);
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






        //BOTON PAUSE
        ImageView butPause = (ImageView) findViewById(R.id.pausa);
        butPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and keeps timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(to_say);
                }
            }
        });




        //BOTON PREV
        ImageView butLeft = (ImageView) findViewById(R.id.left);
        butLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and stops onStop from
                // scheduling a resume when this screen goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = ejercicio0Name;
                    ttsManager.initQueue(to_say);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen is removed from the task.
                finish();
            }
        });


        //BOTON NEXT
        ImageView butRight = (ImageView) findViewById(R.id.right);
        butRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = ejercicioName;
                    ttsManager.initQueue(to_say);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    //GIF

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, restarting the GIF that onStop
        // stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume also speaks the continue phrase when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one
        // already paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The default back handling is not called, so back never leaves directly; it pauses and asks
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog at once, so creating an instance is
         * all callers do.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses the dialog, with the countdown
            // still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonsair = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonsair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialog != null) {
                        dialog.dismiss();

                    }
                }
            });


            buSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the onStop that follows does not mark the
                    // countdown for resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), ClaseB_16Activity.class));
                }
            });

            buContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        }
    }


    //BANNER ADS
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ads library before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events cause
        // no action here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });


    }
    //BANNER ADS
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity lifecycle; it is null only if onCreate did not find
        // the view.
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
