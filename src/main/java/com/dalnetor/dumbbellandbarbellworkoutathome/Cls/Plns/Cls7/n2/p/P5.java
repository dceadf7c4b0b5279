/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 60-second countdown, then whistles and speaks according to preferences and
 * moves on to M5. The on-screen controls, the dialogs and the lifecycle callbacks all stop the
 * timer through the shared isPaused and isCanceled flags, which each tick checks before it cancels
 * itself. Continue builds a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and resume across visibility changes. The bottom banner ad loads only
 * when no monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Holds the spoken name used when stepping back to M4, and this step's name, description, GIF
     * asset file name and video id, which are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Reads the private preference file PREF_FILE (mode 0 is MODE_PRIVATE), where subscription
     * flags are stored under SubsActivity ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * isPaused halts the countdown at its next tick and is set by pause, info, share, close and
     * back; isCanceled is also set by left, right and the exit dialog.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * timeRemaining keeps the millis left at the last running tick; continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer directly: the next onTick, within 100 ms, sees
                // isPaused and cancels it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(P5.this);
            }
        });

        // This name is spoken only by the left button, before M4 is opened.
        ejercicio0Name = getResources().getString(R.string.z44);


        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        final String tituloo = ejercicioName;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view simply shows
        // nothing.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView clasesEjer = findViewById(R.id.ejer5);
        clasesEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the opaque pixels of the icon, marking this step's indicator in
        // colorRojo.
        clasesEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        final String descr = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Hands title, description, GIF file name and video id to DetailActCls; the
                // countdown stays paused until continue is pressed on return.
                Intent isIntent = new Intent(P5.this, DetailActCls.class);
                isIntent.putExtra("titulo",tituloo);
                isIntent.putExtra("desc",descr);
                isIntent.putExtra("gif",gif);
                isIntent.putExtra("video",video);
                startActivity(isIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: the biyearly and yearly checks run only when monthly
        // is already true and set the same GONE state, so any other case loads the ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //timer

        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so the shrinking progress value reads as a
        // bar draining the other way.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();

        ttsManager.init(this);


        // 60 seconds becomes 60000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Text shows whole seconds, e.g. 59500 ms gives 59; progress divides by
                // duration*10 = 600, so 60000 ms gives 100 and 30000 ms gives 50.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int a = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(a);
                    timeRemaining = millisUntilFinished;


                } else {

                    // A paused or canceled tick cancels this timer without saving timeRemaining,
                    // so the value from the previous running tick is what continue resumes from.
                    cancel();

                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice cues are independent; either, both or neither may play before
                // moving on.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String currentText = ejercicioName;

                    ttsManager.initQueue(currentText);
                }


                progressBar.setProgress(0);

                Intent explicito = new Intent(P5.this, M5.class);
                startActivity(explicito);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so the started M5 is left on top of a cleared stack.
                finishAffinity();

            }
        }.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the close-routine dialog and pauses; dismissing that dialog does not clear
                // isPaused, so the countdown stays stopped until continue is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Share
        ImageView buttonShare;
        buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // Speaks the resume phrase before the GIF and countdown restart.
                if (sharedPref.getBoolean("voz", true)) {

                    String currentText = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(currentText);
                }

                gifImageView.startAnimation();
                isPaused = false;


                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking and both calling
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; progress still divides by the
                // full duration, so resuming at 30000 ms shows 50 rather than restarting at 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int a = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(a);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finishing sequence as the initial timer: optional whistle, optional
                        // spoken name, then M5 with no transition animation.
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {

                            String currentText = ejercicioName;

                            ttsManager.initQueue(currentText);
                        }

                        progressBar.setProgress(0);

                        Intent explicito = new Intent(P5.this, M5.class);
                        startActivity(explicito);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();



            }
        });


        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sets only the pause flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last running value.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String currentText = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(currentText);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any still-running timer cancel itself at its next tick
                // instead of reaching onFinish and opening M5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String currentText2 = ejercicio0Name;

                    ttsManager.initQueue(currentText2);
                }


                Intent anterior = new Intent(P5.this, M4.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, so earlier activities in the
                // task stay in place.
                finish();


            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M5 without waiting for the countdown; both flags stop the current
                // timer from also firing onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String currentText2 = ejercicioName;

                    ttsManager.initQueue(currentText2);
                }

                Intent siguiente = new Intent(P5.this, M5.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();


            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, which also speaks the resume
            // phrase and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly because no further tick would run to notice the flag while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Its constructor builds and shows the dialog at once; the instance itself is never kept.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue both only dismiss; neither clears isPaused, so the user
                    // resumes with the screen's continue button.
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so a pending tick stops it, then leaves this
                    // activity for C7ActN2.
                    isCanceled = true;
                    finish();
                    Intent intent=new Intent(getApplicationContext(),C7ActN2.class);
                    startActivity(intent);
                }
            });

            buttonContinue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Builds the request with a test-device id string and starts loading; the listener
        // callbacks below do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is assigned in onCreate before these callbacks run, and the null check
        // guards the pause, resume and destroy calls if that lookup found no view.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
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
