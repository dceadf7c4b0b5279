/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from the app assets and a 40-second countdown with a progress bar and voice prompts,
 * then opens P2 when the countdown ends or the user skips. The timer callbacks, the button
 * handlers and the lifecycle methods share the isPaused and isCanceled flags and timeRemaining. A
 * running timer stops itself on its next tick once either flag is set, and the continue button
 * rebuilds a timer from timeRemaining. Banner and interstitial ads depend on a subscription flag
 * stored in the MyPrfDB preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, so the click handlers below can use it only after onCreate
     * returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise. The timer does not stop at
     * once: its next tick, at most 100 ms later, sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user skips ahead or leaves the routine. It blocks timer updates even after
     * isPaused is cleared, until the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value the timer displayed. The continue button restarts from here, so a
     * pause at 23,400 ms resumes at 23,400 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes just the sessions the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the initial timer length and the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Reads the named preferences file in private mode (0). Subscription flags live there, not in
     * the default preferences that sharedPref uses.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a device with no stored purchase counts as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean itemValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, itemValue);
        // commit writes synchronously, so the flag is on disk before the method returns.
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation does not recreate the activity while the timer
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) this.findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer before the info dialog covers the screen. The
                // continue button is the way to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(M1.this);
            }
        });

        ejercicioName= getResources().getString(R.string.z02);
        ejercicioDesc= getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z15);
        ImageView imagen = (ImageView)this.findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);
        TextView titulo = (TextView)this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be opened or read, the exception is swallowed. The GIF view stays
        // empty, and the timer and buttons still work.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView)this.findViewById(R.id.ejer1);
        ejer.setImageResource(R.drawable.ic_tool_8);
        
        LinearLayout info2 = (LinearLayout)this.findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise title, description, GIF asset name and video string to the
                // detail screen under fixed keys.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                M1.this.startActivity(intent);
            }
        });
        
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With a duration of 40, the first timer runs for 40 × 1000 = 40,000 ms.
        final String timeStr = "40";
        duration = Integer.parseInt(timeStr);

        mBottomBanner = this.findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome. When it is true the banner is hidden, and the
        // nested checks set the same GONE state. When it is false, the banner is loaded.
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

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Restarts from the saved remaining time rather than the full duration. The old
                // timer is cancelled first so two timers never tick into the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            final String tiempo = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(tiempo);

                            // The divisor is duration × 10 = 400, so 40,000 ms gives 100, 20,000
                            // ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to on when it was never stored.
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    final String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView pausa = (ImageView)this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick and keeps the last
                // timeRemaining for the continue button.
                gifImageView.stopAnimation();
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView cerrar2 = (ImageView)this.findViewById(R.id.left);
        cerrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation; the constructor builds and shows the dialog, and
                // the timer pauses behind it.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView siguiente = (ImageView)this.findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick. Unlike
                // onCountdownFinish, this handler does not call finish, so this activity stays in
                // the back stack under P2.
                isPaused = true;
                isCanceled = true;
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String proximosEjercicios = ejercicioNext;
                    // Speaks the rest prompt followed by the next exercise name in one queued
                    // utterance.
                    ttsManager.initQueue(pausa + proximosEjercicios);
                }
                Intent intent = new Intent(M1.this, P2.class);
                M1.this.startActivity(intent);
                M1.this.overridePendingTransition(0, 0);
            }
        });

        final ImageView cerrar = (ImageView)this.findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView)this.findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share intent through the system chooser after pausing the
                // timer.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M1.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the
        // remaining time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        /**
         * Creando contador
         */

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division floors the label, so 39,950 ms shows 39.
                    final String tiempo = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(tiempo);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        
        // The ad listener reloads after each close, so a fresh interstitial is loading before the
        // next show call.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        final String interstitialAdId= getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdId);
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
        
        // Restarts the GIF on every return to the foreground, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so the timer, the flags and the spoken resume prompt
            // follow the same path as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running timer is flagged for resume, then cancelled directly. The timer is already
        // paused or cancelled when a flag is set, so onStart leaves it alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same exit dialog and pauses the timer.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from each timer's onFinish. Resets the progress, because the last tick can leave up
     * to 100 ms of progress on the bar.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle setting defaults to on when it was never stored.
        final boolean pito = sharedPref.getBoolean("pito", true);
        if (pito == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        final boolean voz = sharedPref.getBoolean("voz", true);
        if (voz == true) {
            final String pausa = getResources().getString(R.string.pausa);
            final String proximosEjercicios = ejercicioNext;
            ttsManager.initQueue(pausa + proximosEjercicios);
        }
        
        // Opens P2 with no transition and finishes this screen, so back from P2 does not return to
        // a completed timer.
        Intent intent = new Intent(M1.this, P2.class);
        M1.this.startActivity(intent);
        M1.this.overridePendingTransition(0, 0);
        finish();
    }
    
    /**
     * Each instance exists only to build and show one dialog from its constructor; the screen
     * keeps no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar must be removed before setContentView, or the window feature request
            // fails.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // finishAffinity closes this screen and the activities below it in the task,
                    // then C7ActN2 opens as the new starting screen.
                    M1.this.finishAffinity();
                    M1.this.startActivity(new Intent(M1.this.getApplicationContext(), C7ActN2.class));
                    // The interstitial shows only when the monthly key is false; it is the same
                    // gate that decides the banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the timer on its next tick in case the activity is still alive when it
                    // ticks.
                    isCanceled = true;
                }
            });

            // Dismisses the dialog only. The timer stays paused until the screen's continue button
            // is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
	}


    /**
     * Loads one banner request; the listener's empty callbacks leave load and close events without
     * any action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        // Start loading the ad.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner reference comes from findViewById, so these lifecycle forwards skip a layout
        // that has no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }        }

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
     * Builds a new request on every call; it runs once at startup and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
