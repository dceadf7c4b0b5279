/*
 * Runs one timed giant-set exercise screen: it shows the exercise title and a looping GIF, counts
 * down 35 seconds on a text label and a progress bar, then moves on to the Pause_10 screen.
 * Pausing, continuing, the info screens, closing and leaving the app all work through two shared
 * flags, isPaused and isCanceled. The running timer checks these flags on every tick and cancels
 * itself when either is set, while timeRemaining keeps the last tick so a resume can start a fresh
 * timer from that point. Voice prompts and the whistle depend on keys in the default preferences,
 * and ads appear only when a subscription flag in a separate preference file is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds; it sets both the timer length and the scale of the
     * progress bar.
     */
    private int duration;
    /**
     * Either flag set makes the current timer cancel itself on its next tick; isCanceled also
     * marks the screen as being left for good.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button starts a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so that onStart resumes the countdown
     * automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Texts and asset names for this exercise; ejercicioNext is the name announced when moving
     * forward to the next screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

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

    /**
     * A missing key reads as false, so a user with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Fixed content for this exercise, taken from string resources and asset names.
        ejercicioName = this.getResources().getString(R.string.man_m1_22);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";
        ejercicioNext = this.getResources().getString(R.string.barra_m1_2);

        ImageView image;
        image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo;
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory first; if the asset
        // cannot be opened, the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the info listener below, which passes them as extras to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

//---------------------------------------------CLICK ON IMAGEN QUE DESPLIEGA INFO------------------------------------------//
        LinearLayout imagen = this.findViewById(R.id.info);
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly; it cancels itself on its next tick, within
                // 100 ms, and timeRemaining keeps the time left for the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
//----------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

//---------------------------------------------SHOW TIMER------------------------------------------//
        duration = Integer.parseInt("35");

        ImageView infoTiempo;
        infoTiempo = findViewById(R.id.buttonInfoClases);
        infoTiempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity9.this);
            }
        });
//----------------------------BOTTOM BANNER----------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; otherwise it stays hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

//-------------------------------BUTTON CONTINUAR LOOP----------------------------------------------------------------------------
        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue clears both flags before it builds the new timer, because the new
                // timer's first tick would cancel it again if either flag were still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A resumed countdown is a new timer that starts from the last saved tick. The
                // earlier timer is cancelled first, so only the new one runs.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so a pause or a cancel takes effect within one tick.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String stime = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(stime);
                            // Maps the time left onto 0..100: duration * 10 = 350, so 35000 ms
                            // gives 100, 17500 ms gives 50, and 349 ms gives 0.
                            int reduce = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(reduce);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts are on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
//------------------------------------------------------------------------------------------------------------
        ImageView pause = this.findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the timer stops on its next tick, and timeRemaining
                // holds the point to resume from.
                isPaused = true;
            }
        });

//------------------------------------------------------------------------------------------------------------
        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer cancels itself and onStop does
                // not arm resumeOnStart for a screen that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String next = ejercicioName;
                    ttsManager.initQueue(text + next);
                }
                // The left arrow goes back to Pause_9, and finish() removes this screen so Back
                // does not return to it.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//------------------------------------------------------------------------------------------------------------
        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it moves forward to Pause_10 and announces the next
                // exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//------------------------------------------------------------------------------------------------------------
        ImageView salir = this.findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave the routine; the timer stays paused until
                // continue is pressed, because the dialog's own buttons only dismiss it.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//------------------------------------------------------------------------------------------------------------
        ImageView compartir = this.findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the workout while the system share chooser is open.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity9.this.startActivity(Intent.createChooser(share, "Share with"));
            }
        });

//-------------------------------CONTADOR--------------------------------------------------------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction in which it fills and drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners above use ttsManager only on click, which happens after onCreate returns,
        // so it is assigned by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; the timer starts as soon as the screen is created.
        final long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String stime = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(stime);
                    int reduce = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(reduce);
                    timeRemaining = millisUntilFinished;
                }

            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
//--------------------------INTERSTITIAL--------------------------------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each one is closed, so a later show() has fresh content.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
//------------------------SHOW PREVIEW---------------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground; the countdown resumes only if onStop
        // interrupted a running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resumed timer starts from timeRemaining
            // and the "continue" prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The resume is armed only when the timer was running; a workout the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the timer while the dialog is
        // open.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value, e.g. 400 ms left gives 400 / 350 = 1, so the bar
        // is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }
        // A finished countdown goes forward to Pause_10, the same screen as the right arrow.
        Intent intent = new Intent(this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds and shows the dialog in its constructor; callers only create an instance and do not
     * keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses the dialog, and the workout stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonDetener = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonDetener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping returns to the level 3 class screen and closes this exercise.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class)
                    );
                    // The interstitial is shown only to users whose monthly flag is false.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Marks the screen as cancelled, so onStop does not arm a resume while
                    // finish() closes it.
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
//-----------------------------BOTTOM BANNER------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // Banner request; the listener callbacks below are empty.
        AdRequest mRequestTop = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mRequestTop);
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
        // The null check guards lifecycle callbacks that run before onCreate assigns the banner.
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
     * Starts loading an interstitial; it is called once from onCreate and again after each ad is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
