/*
 * Runs a 60-second rest countdown before workout step 14, showing the exercise name and its
 * looping animation, then opens MainActivity14 when the count ends. A CountDownTimer ticking every
 * 100 ms updates the timer text and progress bar and records timeRemaining. The pause, info, share
 * and close actions set isPaused, and the next tick cancels the timer. Resume builds a new timer
 * from timeRemaining, and onStop/onStart use resumeOnStart to pause when the screen is left and
 * resume on return. Subscription flags in the "MyPrfDB" preferences decide whether ads are shown,
 * and the "pito" and "voz" settings switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Created in onCreate and used to queue every spoken cue on this screen.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Private preference file holding one boolean purchase flag per SubsActivity product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Id del movil de pruebas para los anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);

    }

    /**
     * commit() writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    /**
     * ejercicio0Name is spoken when the left arrow returns to MainActivity13, and ejercicioName
     * when this screen moves on to MainActivity14.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name, ejercicioGif;

    /**
     * Any action that covers or leaves the countdown sets this; the timer is not cancelled at the
     * click but on its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; together with isPaused it keeps onStop from scheduling
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisLeft seen by a running tick; starts at 0 until the first tick, and resume
     * restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so returning restarts it, while a
     * countdown the user had paused stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Length of the rest in seconds; also the divisor base for the progress value.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_1); //Nombre 1ºpos outra actividad
        ejercicioName = getResources().getString(R.string.barra_m8_1); //Nombre
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1); //Desc
        ejercicioGif = "barra_m8_1.gif"; //*.gif
        ejercicioVideo = "EM6dZSEsgFk"; //id video youtube

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory; if it cannot be opened the exception is dropped
        // and the screen continues without animation.
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView numAct = (ImageView) findViewById(R.id.ejer14);
        numAct.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it in the red colour.
        numAct.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView num = (ImageView) findViewById(R.id.image);
        num.setImageResource(R.drawable.clases_b_14);

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detailEJ = (LinearLayout) findViewById(R.id.info);
        detailEJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping here leaves isPaused set, so onStop will not schedule a resume and the
                // user must press continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_14.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }



        TextView tvPausa = (TextView) findViewById(R.id.textPausa);
        tvPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60 000 ms.
        long millisInFuture = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_14.this);
            }
        });

        // The 100 ms interval keeps the bar smooth and bounds how long a pause takes to stop the
        // timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {


            @Override
            public void onTick(long millisLeft) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59 950 ms shows "59".
                    textView.setText(String.valueOf(millisLeft / 1000));
                    // The divisor is 60 * 10 = 600, so 60 000 ms gives 100 and 30 000 ms gives 50,
                    // a 0 to 100 scale.
                    int progress = (int) (millisLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisLeft;
                } else {
                    // Cancelling from inside the tick stops this timer, and timeRemaining keeps
                    // the value of the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to true, so they play unless the user has switched them off.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(Pause_14.this.getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = Pause_14.this.ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity() closes this screen and those below it in the task with the same
                // affinity, so back from MainActivity14 does not return here.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // A zero transition makes the switch to the next step instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon asks for confirmation through a dialog and pauses the countdown
                // while it is open.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 gifImageView.stopAnimation();
                 isPaused = true;
                 Intent sendIntent = new Intent();
                 sendIntent.setAction(Intent.ACTION_SEND);
                 // Shares a plain-text store link through the system chooser, pausing the
                 // countdown first.
                 sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                 sendIntent.setType("text/plain");
                 Pause_14.this.startActivity(Intent.createChooser(sendIntent,"Share with"));
             }
        });

        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resume handler is also reached from onStart via performClick, so its spoken
                // cue plays on automatic resumes as well.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = Pause_14.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Example: paused at 42 300 ms, the new timer starts from 42 300 and the first
                // tick shows "42".
                long millisInFuture = timeRemaining;

                // A fresh timer is built after the old one is cancelled; it uses the same
                // tick logic and flags, so pause and resume can repeat any number of times.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Tick and finish logic match the first timer, so a resumed countdown ends the
                // same way.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisLeft / 1000));
                            int progress = (int) (millisLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisLeft;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(Pause_14.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = Pause_14.this.ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = Pause_14.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown and keeps onStop from scheduling a
                // resume; finish() rather than finishAffinity() leaves earlier screens in place.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = Pause_14.this.ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skip = (ImageView) findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping goes straight to MainActivity14 without the whistle that a normal
                // finish plays.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = Pause_14.this.ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so it can be shown when the user leaves through the
        // menu button; once closed, the listener loads the next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the animation restarts whenever the screen
        // becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so timer restart, animation and voice cue stay
            // in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here, and it is cancelled directly because no tick
        // may follow once the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the confirmation dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Confirmation dialog built and shown by its constructor; its close and continue buttons only
     * dismiss it and leave isPaused set, so the countdown stays paused until the continue icon is
     * pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button menu = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving to the class screen shows the interstitial only when no subscription
                    // flag is set.
                    startActivity(new Intent(Pause_14.this.getApplicationContext(), ClaseB_14Activity.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from scheduling a resume for a screen that is
                    // finishing.
                    isCanceled = true;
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
     * Builds a request that registers DEVICE_ID as a test device and loads the interstitial with
     * it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only for users with no subscription flag.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner is paused and resumed with the activity whether or not an ad was requested
        // for it.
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
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroying the banner releases its resources along with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
