/*
 * Runs a 10-second "get ready" countdown for one exercise, showing its looping GIF, name and a
 * progress bar, then opens M5 when the count reaches zero. A CountDownTimer ticking every 100 ms
 * drives the display. Pausing only sets isPaused or isCanceled; the running timer cancels itself
 * on its next tick, and the last tick's value stays in timeRemaining. Resuming builds a new timer
 * from timeRemaining, and onStop and onStart reuse that path through resumeOnStart when the screen
 * leaves and returns. Ads load only when a subscription flag in preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.Clase6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.DialogInfoClases6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    public static final String DEVICE_ID ="TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken when going back to M4, and ejercicioName is spoken when moving on
     * to M5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the first timer's length and the progress divisor for
     * every timer.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that did not cancel, so it is the point a resume
     * restarts from; it starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running count was interrupted, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Function to check value of Pro subscribed or not
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    // Function to save the value of Pro Subscribed in preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is not read here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //información de clases
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Salimos ya del temporizador
                isPaused = true;
                // Only the flag is set here; the timer stops at its next tick and stays stopped
                // until the resume button is pressed.
                new DialogInfoClases6Nivel3Entreno4(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView v5 = findViewById(R.id.ejer5);
        v5.setImageResource(R.drawable.ic_ejercicios);
        v5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies of the fields, taken now, so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName, item1 = ejercicioDesc, item2 = ejercicioGif, item3 = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Salimos ya del temporizador
                isPaused = true;

                Intent intent = new Intent(P5.this,  DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", item1);
                intent.putExtra("gif", item2);
                intent.putExtra("video", item3);
                startActivity(intent);
            }
        });

        // check Pro subscribed.if it is not then show ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: true hides the banner, false loads an ad;
        // the biyearly and yearly checks run only when monthly is already true and just hide it
        // again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide Bottom Ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide Bottom Ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide Bottom Ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it shrinks toward the opposite side as the
        // count falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10000 ms.
        int millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, close and navigation handlers only set these flags, so the stop happens
                // here, up to 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 7500 ms shows "7" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so 7500 ms gives 75, the percent of the full 10000 ms
                    // still left; resumed timers use the same divisor, so the bar carries on from
                    // where it stopped.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both the whistle and voice settings count as on when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from M5 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, and the count then pauses on its next tick while the
                // dialog is up.
                new DialogCerrarRutina(P5.this);

                gifImageView.stopAnimation();
                // Salimos ya del temporizador
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Salimos ya del temporizador
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick an app to share with; the count stays paused
                // after returning until resume is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase before restarting, if voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                // Reiniciar el temporizador
                isPaused = false;
                // Clearing both flags matters: if either stayed true, the new timer would cancel
                // itself on its first tick.
                isCanceled = false;

                //restauramos el tiempo pendiente
                long remainingTime = timeRemaining;

                // Each press cancels the earlier timer and starts another from timeRemaining, so a
                // press while one is still running does not leave two counting down together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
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

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausar el temporizador
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausar el temporizador
                isPaused = true;

                // Spoken only if the voice setting is on; the count itself stops on the next tick
                // whatever the setting.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set, so the running timer cancels on its next tick and onStop
                // does not schedule a resume for this closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                // Moves to the previous screen, M4, without a transition animation; finish removes
                // this one from the back stack.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cancel as the back arrow, but it skips ahead to M5 at once instead of
                // waiting for the count.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, after onCreate has already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's listener, so the voice prompt and a new timer from
            // timeRemaining follow just as if it were tapped.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is marked for auto-resume; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick; countDownTimer is always set
            // by onCreate before this runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it shows the exit dialog and pauses the count, just like
        // the close button.
        new DialogCerrarRutina(P5.this);

        gifImageView.stopAnimation();
        // Salimos ya del temporizador
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and finish this activity; building one
     * shows the dialog right away.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog builer = new Dialog(context);
            builer.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builer.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
            // around the content.
            builer.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            builer.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = builer.findViewById(R.id.buttonCerrar);
            Button buttonSalir = builer.findViewById(R.id.buttonSalir);
            Button buttonContinuar = builer.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builer.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes any stray tick cancel and keeps onStop from
                    // scheduling a resume.
                    isCanceled = true;
                    finish();
                    // Leaves the countdown and opens the Clase6Nivel3Entreno4 screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });

            // Continuar only closes the dialog; the count stays paused until the resume button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builer.dismiss();
                }
            });

            builer.show();
        }
    }

    // BottomBanner ads set method
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with this id as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //BannerAds on Resume PAusd Destroy Method
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate; the null checks guard the ad lifecycle calls if that
        // lookup returned nothing.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView stops its ad work while this activity is not in front.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView when the activity is destroyed; it is not used again after this
            // point.
            mBottomBanner.destroy();
        }
    }
}
