/*
 * Shows a 70-second rest countdown before a giant-set exercise, with that exercise's title and
 * animated GIF, and a bottom banner ad that is hidden for subscribers. A CountDownTimer ticking
 * every 100 ms drives the seconds label and progress bar and records timeRemaining. When it
 * finishes, it plays a whistle and speaks the exercise name if those preferences allow, then opens
 * MainActivity25. The pause, info, share and close actions set isPaused, so the running timer
 * cancels itself on its next tick; the continue button builds a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart to suspend the countdown while the screen is hidden and
 * restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo;
    public final static String PREF_FILE     ="MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a device with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and blocks until the flag is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
    }
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public final static String DEVICE_ID    ="YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also sets the progress divisor in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * isPaused and isCanceled are checked on every tick, and the timer cancels itself when either
     * is set; isCanceled also marks that the screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled=false;
    /**
     * Updated on each running tick and used as the start time for the timer that the continue
     * button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m8_5);
        ejercicioName = getResources().getString(R.string.man_m8_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_16);
        ejercicioGif = "man_m8_16.gif";
        ejercicioVideo="gAW1o9027cI";

        TextView tituloName= (TextView) findViewById(R.id.titulo);
        tituloName.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened,
            // the exception is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e) {
        }

        /*=== icono lateral ===*/

        ImageView icon    = (ImageView) findViewById(R.id.ejer25);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /*=== imagen de fondo ===*/
        ImageView image   = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        /*=== click list ===*/
        LinearLayout listado = (LinearLayout) findViewById(R.id.info);
        // Final copies so the anonymous click listener can capture them for the detail screen's
        // extras.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        listado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halting the animation and setting isPaused stops the countdown at its next tick
                // while the detail screen is open; it only restarts through the continue button or
                // onStart.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent mIntent = new Intent (Pause_25.this, DetailActCls.class);
                mIntent.putExtra("titulo",titulo);
                mIntent.putExtra("desc",desc);
                mIntent.putExtra("gif",gif);
                mIntent.putExtra("video",video);
                startActivity(mIntent);
            }
        });

        mBottomBanner = (AdView) findViewById( R.id.av_bottom_banner );

        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref( SubsActivity.monthlyId )
                || getSubscribeItemValueFromPref( SubsActivity.biyearlyId )
                || getSubscribeItemValueFromPref( SubsActivity.yearlyId ))
        {
            mBottomBanner.setVisibility( View.GONE);
        }else {
            setUpBottomBanner();
        }

        /*==================*/
        /*======PAUSA=======*/
        /*==================*/

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /*== preferences == */

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 70 seconds; parsed from a string, so a non-numeric value here would throw
        // NumberFormatException.
        String values="70";
        duration = Integer.parseInt(values);
        //progress bars
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill in the opposite direction as it drains.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        /*=======TTS======*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // An int product widened to long: 70 * 1000 = 70000 ms.
        long mills = duration * 1000;

        /*==================*/
        /*==INFO EJERCICIO==*/
        /*==================*/

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown stops at its next tick; nothing here resumes it, so the user must
                // tap continue afterwards.
                isPaused=true;

                DialogInfoGiantSet cdd=new DialogInfoGiantSet(Pause_25.this);
            }
        });

        /*==================*/
        /*==INICIO PAUSA==*/
        /*==================*/

        /*== COUNTDOWN ==*/

        countDownTimer = new CountDownTimer(mills, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor duration * 10 = 700 turns milliseconds into a percentage of the
                    // 70 s: 70000 / 700 = 100, 35000 / 700 = 50 and 699 / 700 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the value from the last
                    // running tick, at most 100 ms stale.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing is done by cancelling the timer rather than skipping ticks; a later
                    // resume builds a new timer instead of restarting this one.
                    cancel();
                }
            }

            public void onFinish() {

                /*== preferences == */
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                /*== voz == */
                if (sharedPref.getBoolean("voz", true)) {
                    String bla = ejercicioName;
                    ttsManager.initQueue(bla);
                }

                progressBar.setProgress(0);
                Intent Intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, which call finish(), this also finishes the activities
                // below this one in the task that share its affinity, so back from the next
                // exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        /*==================*/
        /*======EVENTOS=====*/
        /*==================*/

        /*== CERRAR ==*/

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself in its constructor; its X and continue buttons only
                // dismiss it, so the countdown stays paused until the on-screen continue button is
                // tapped.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        /*== SHARE ==*/

        ImageView shareRutina = (ImageView) findViewById(R.id.buttonShare);
        shareRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before the chooser keeps the rest time from running out while the share
                // sheet is open.
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*== CONTINUAR ==*/

        ImageView btnBtn = (ImageView) findViewById(R.id.continuar);
        btnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*== voz == */
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only on an explicit resume; onStart also reaches this through
                    // performClick, so returning to the screen speaks this phrase too.
                    String bla = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(bla);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks run instead of cancelling at
                // once.
                isCanceled = false;

                /*== COUNTDOWN ==*/

                long mills = timeRemaining;

                // The old timer is cancelled first so two timers cannot tick against the same
                // label, bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This copies the first timer's tick and finish logic; a change to one must be
                // made to the other to keep pause and resume consistent.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(mills, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {

                        /*== preferences == */
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        /*== voz == */
                        if (sharedPref.getBoolean("voz", true)) {
                            String bla = ejercicioName;
                            ttsManager.initQueue(bla);
                        }

                        progressBar.setProgress(0);
                        Intent Intent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(Intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*== PAUSA ==*/

        ImageView pausaBtn = (ImageView) findViewById(R.id.pausa);
        pausaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // isCanceled stays false, so onStop does not auto-resume a manual pause:
                // resumeOnStart is set only when neither flag is on.
                isPaused=true;

                /*== voz == */
                if (sharedPref.getBoolean("voz", true)) {
                    String bla = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(bla);
                }
            }
        });

        /*== ATRAS ==*/

        ImageView leftBtn = (ImageView) findViewById(R.id.left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Setting isCanceled keeps onStop from scheduling a resume and makes any late tick
                // cancel the timer.
                isCanceled=true;

                /*== voz == */
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, whose screen MainActivity24 is opened next.
                    String bla = ejercicio0Name;
                    ttsManager.initQueue(bla);
                }
                Intent Intent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*== ADELANTE ==*/

        ImageView rightBtn = (ImageView) findViewById(R.id.right);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled=true;

                /*== voz == */
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces the same exercise and opens the same screen that
                    // the timer's onFinish would, but calls finish() instead of finishAffinity().
                    String bla = ejercicioName;
                    ttsManager.initQueue(bla);
                }

                Intent Intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses the continue logic, creating a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown was actually running, so a manual pause or a cancel stays
        // as the user left it when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as through isPaused, so no tick is needed while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving; the pause takes effect on the timer's
        // next tick.
        new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {

        // Requests use the test-device id; the listener callbacks below are empty, so load and
        // close events change nothing on screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad.

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        // Resume any paused views, such as AdView.
        super.onResume();

        // The banner is assigned in onCreate before these lifecycle calls; the null check guards
        // the calls if the view lookup returned null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pause any ongoing views, such as AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Clean-up before destruction, such as AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * All of its work happens in the constructor: it builds, wires and shows a no-title dialog
     * with a transparent window background.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the X and continue buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_ok = (Button) dialog.findViewById(R.id.buttonContinuar);
            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked canceled before finishing so onStop does not schedule a resume; the
                    // routine's overview screen Clase13ActivityEntreno5 is then opened.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));
                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
