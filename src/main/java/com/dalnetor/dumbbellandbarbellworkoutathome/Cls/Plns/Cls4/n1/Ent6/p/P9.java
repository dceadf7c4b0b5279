/*
 * Runs one timed exercise step of a workout: it shows the exercise's title and looping GIF, counts
 * down 40 seconds on a text label and a progress bar, and then opens the next step (M9). The
 * countdown's state lives in shared fields: isPaused and isCanceled gate every tick, and
 * timeRemaining records the last unpaused tick so the continue button can build a fresh timer from
 * that point. The pause, info, share and close actions only set isPaused, and the running timer
 * cancels itself on its next tick. onStop and onStart use resumeOnStart to pause the countdown
 * while the screen is hidden and resume it by clicking the continue button. A bottom banner ad is
 * loaded unless a stored subscription flag hides it, and its pause, resume and destroy calls
 * follow this screen's lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    //Banner
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Assigned in onCreate; the lifecycle methods at the end of the class forward resume, pause
     * and destroy to it.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE. This named file holds the subscription flags and is separate from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product name never saved here reads as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String productName) {
        boolean b = getPreferenceObject()
                .getBoolean(productName, false);
        return b;
    }

    /**
     * commit() writes to disk synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref
            (String productName, boolean value) {
        getPreferenceEditObject()
                .putBoolean(productName, value)
                .commit();
    }

    /**
     * Default preferences. onFinish and the click handlers read the keys "pito" and "voz" from
     * them.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate. Every spoken announcement on this screen is queued
     * through it.
     */
    private TTSManager ttsManager = null;
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Spoken when the left arrow leaves for M8. ejercicioName is spoken on finish and on the right
     * arrow, which both lead to M9.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //control
    private boolean isPaused = false;
    /**
     * Set only by the left and right arrows and the dialog's exit button. Unlike isPaused, it also
     * keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick. The continue button restarts from this value,
     * so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks this screen to portrait, so rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info, exercise detail, share and close actions all stop the GIF and set
                // isPaused. The countdown then stops itself on its next tick and waits for the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel1Entreno6 alerdialog1 = new DialogInfoClases4Nivel1Entreno6(P9.this);
            }
        });



        ejercicio0Name = getResources ().getString (R.string.z37);

        ejercicioName = getResources ().getString (R.string.z32);
        ejercicioDesc = getResources ().getString (R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The GIF is read whole from the app's assets into a byte array. If the read throws
            // IOException, the exception is caught and the view is left empty.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_04);

        // Final copies are needed so the anonymous click listener below can capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The extra keys "titulo", "desc", "gif" and "video" are what DetailActCls
                // receives.
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set, the banner is hidden; the biyearly and yearly checks run
        // only inside that branch and can only hide it again. Any other case loads the banner.
        boolean wasPremiumPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId) ;
        if (wasPremiumPurchased) {
            mBottomBanner.setVisibility(View.GONE);
            wasPremiumPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ;
            if (wasPremiumPurchased) {
                mBottomBanner.setVisibility(View.GONE);
                wasPremiumPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId) ;
                if (wasPremiumPurchased) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }




        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Reads from the default preference file, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step length in seconds. The timer's total and the progress divisor both derive from
        // it.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Built with 40 × 1000 = 40000 ms and a 100 ms tick interval, and started immediately when
        // the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not cancel the timer directly: the next tick sees the flag and
                // cancels it, so timeRemaining keeps the last value from before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For example, with duration 40 the divisor is 400, so 40000 ms gives 100,
                    // 20000 gives 50 and 399 gives 0. The label shows whole seconds truncated, so
                    // 39999 ms displays 39.
                    int time = (int) (millisUntilFinished / (duration * 10)); // 0-100
                    progressBar.setProgress(time);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name default to on when the "pito" and "voz"
                // keys are absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String finText = ejercicioName;
                    ttsManager.initQueue(finText);
                }
                progressBar.setProgress(0);

                // With no transition animation, moving to the next step looks like an in-place
                // switch.
                Intent i = new Intent(P9.this, M9.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity. The arrows call only finish().
                finishAffinity();
            }
        }.start();

        ImageView cerrar_rutina = (ImageView) findViewById(R.id.buttonClose);
        cerrar_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself; the reference is not kept.
                DialogCerrarRutina alerdialog1 = new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Uses the system chooser so the user picks the app that receives the plain-text
                // link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The announcement is queued before the flags are cleared. It also plays when the
                // click comes from onStart through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String finText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(finText);
                }

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it right away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;



                // The old timer is cancelled before it is replaced, so two timers never drive the
                // label and bar at once.
                long restartTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it runs only for the
                // remaining time. Progress still divides by duration * 10, so the bar carries on
                // from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(restartTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));


                            int time = (int) (millisUntilFinished / (duration * 10)); // 0-100
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String finText = ejercicioName;
                            ttsManager.initQueue(finText);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P9.this, M9.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });


        // Pause only sets the flag and speaks. The countdown stops on its next tick and resumes
        // through the continue button.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String finText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(finText);
                }
            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and keeps onStop from scheduling a
                // resume while this screen is being left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String finText = ejercicio0Name;
                    ttsManager.initQueue(finText);
                }


                // finish() removes only this screen, so activities below it in the task stay.
                Intent i = new Intent(P9.this, M8.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });




        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it announces this exercise's name and opens M9, as
                // the countdown does on finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String finText = ejercicioName;
                    ttsManager.initQueue(finText);
                }

                Intent i = new Intent(P9.this, M9.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });



    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first start too. resumeOnStart is false then, so the timer started in onCreate
        // is not duplicated.
        gifImageView.startAnimation();

        // The flag is cleared first so the continue click, which rebuilds the timer from
        // timeRemaining, happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resuming. A paused or cancelled one stays as
        // the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It pauses the workout and
        // asks through the dialog instead.
        DialogCerrarRutina alerdialog1 = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Confirmation dialog for leaving the workout. Its constructor shows it, and only its exit
     * button ends the screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the user dismiss it by tapping outside or pressing Back. Like
            // the close and continue buttons, this leaves the workout paused until the screen's
            // continue button is pressed.
            dialog.setCancelable (true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView (R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancelled flag makes the running timer stop on its next tick, so
                    // onFinish does not open the next step after leaving.
                    isCanceled = true;

                    finish();
                    // Opens C4N1E6 through the application context after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }





    /**
     * Called from onCreate only when the monthly flag is false. DEVICE_ID is registered as a test
     * device on the request.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.loadAd(bottomRequest);

        // The AdListener will listen to any ad event that happen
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
        // The banner is assigned in onCreate, so the null check only matters if the layout lacks
        // that view.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroying the banner releases its resources together with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
