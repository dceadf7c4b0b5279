/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and looping
 * GIF, counts down 35 seconds with a text readout and a progress bar, and then moves to P10; the
 * right arrow also goes to P10 and the left arrow goes back to P9. Every pause path only sets
 * isPaused or isCanceled, and the timer's onTick sees the flag and cancels itself. timeRemaining,
 * saved on each tick, lets the continue button build a fresh timer from where it stopped, and
 * onStop and onStart use resumeOnStart to pause and restart a running countdown. Subscription
 * flags in a private preferences file decide whether ads load, and default preferences switch the
 * spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    //SharedPreferences
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for the key, or false when it was never saved, so a missing
     * subscription reads as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String string) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(string, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns; its boolean result
     * is not used.
     */
    public void saveSubscribeItemValueToPref(String string, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(string, value).commit();
    }

    /**
     * Exercise data set in onCreate: the name is spoken on the left arrow, the next name on the
     * right arrow and at finish, and all but ejercicioNext go to the detail screen.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Shared by the click handlers, lifecycle callbacks and both timers: isPaused stops ticking
     * until continue is pressed, isCanceled marks that the screen is leaving, and timeRemaining
     * holds the milliseconds left at the last running tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it scales both the first timer (duration*1000 ms) and the
     * progress divisor (duration*10).
     */
    private int duration;

    //Banner
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses through the flag only; the running timer cancels itself on its next tick, within
        // about 100 ms.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; isPaused stays true after it closes, so the
                // user resumes with the continue button.
                new DialogInfoClases5Nivel1Entreno15(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);

        //Imagen superior
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif animado
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view; if opening or
        // reading fails, the view is left without animation and the rest of onCreate continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // isPaused is already true when the detail screen opens, so onStop does not set
        // resumeOnStart, and on return the countdown stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //timer
        duration = Integer.parseInt("35");

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is set, the banner is hidden and the
        // nested biyearly and yearly checks set the same GONE again; when it is unset, a banner ad
        // is requested.
        boolean isPro = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isPro) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isProBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isProBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isProYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isProYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Restarts from the saved timeRemaining rather than from duration, and clears both flags
        // first so the new timer's ticks are not cancelled at once. The old timer is cancelled
        // before the field is replaced so that two timers never tick together.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds left, so 34999 ms reads as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progr = (int) ((millisUntilFinished)/(duration*10));
                            progressBar.setProgress(progr);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or leaving screen stops this timer from inside its own
                            // tick; timeRemaining keeps the last value written while it was
                            // running.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // Voice cues are on unless the default preference voz is saved as false; the same
                // check guards every spoken phrase in this class.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
            }
        });

        //Boton pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops only the GIF and sets the flag; the timer cancels itself on its next tick, and
        // timeRemaining keeps the value from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set before navigating, so the running timer cancels on its next tick
        // instead of reaching onCountdownFinish and opening P10 after this screen has already
        // moved to P9.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(frase + nombre);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // No transition animation, so the switch between exercise screens is immediate;
                // finish removes this screen so the back stack does not grow with each step.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Same as the left arrow but moves forward to P10 and announces the next exercise's name,
        // matching what onCountdownFinish does at zero.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(frase + nombre);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; choosing to continue in the dialog leaves the
        // countdown paused until the continue button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the chooser opens, so the countdown does not run while a share
                // target is in front and stays paused on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar's fill is drawn from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, because the tick and finish callbacks and the
        // click handlers use textView, progressBar and ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, over the full duration and ticking every 100 ms; its tick body matches
        // the continue button's timer, so pausing and resuming behave the same for both.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time in hundredths of the full length: with duration 35, 17500 ms
                    // left gives 17500 / 350 = 50, and 35000 ms gives 100.
                    int progr = (int) ((millisUntilFinished)/(duration*10));
                    progressBar.setProgress(progr);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // Its listener loads a new ad each time one is closed, and an ad is also requested at the
        // end of onCreate, so one can be ready when the user exits.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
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
        // The GIF restarts on every start. The countdown restarts only when onStop paused a
        // running one, and the flag is cleared before the click so the restart fires once.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Pauses and marks for resumption only a running countdown; one already paused by the user
        // or cancelled by navigation is left as it is. Cancelling here, rather than waiting for a
        // tick, stops it while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted without calling super, so the activity stays open and the exit
        // dialog decides what happens.
        new M9.DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Acciones al terminar el timer
    private void onCountdownFinish() {
        // Called from either timer's onFinish. It clears the bar, plays the whistle unless pito is
        // saved as false, announces the next exercise and replaces this screen with P10, as the
        // right arrow does.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String frase = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(frase + nombre);
        }
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //Dialog cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context)
        {
            // Constructing this class builds and shows the dialog at once, and no reference is
            // kept; the close and continue buttons only dismiss it, leaving the caller's pause in
            // place.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it without exiting.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting opens C5N1E15, dismisses the dialog and finishes this activity. isCanceled
            // stops the timer so it cannot advance to P10 in the background.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C5N1E15.class));
                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown.
                    boolean isPro = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isPro) {
                        boolean isProBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isProBiyearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Arrancar intersticial
                        mInterstitialAd.show();
                    }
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

    //Anuncios
    private void setUpBottomBanner() {
        // Called from onCreate only when the monthly flag is unset. It loads one banner request
        // with DEVICE_ID as a test device, and the listener's callbacks do nothing.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // The banner is resumed, paused and destroyed along with the activity; the null checks
        // cover a banner view that findViewById did not find.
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
     * Builds a fresh request each time, because an interstitial is loaded for a single showing;
     * called at the end of onCreate and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
