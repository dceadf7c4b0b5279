/*
 * Runs one timed exercise screen. It loads an animated GIF from the app's assets, shows a title,
 * and counts down 40 seconds with a text readout and a progress bar, then whistles, announces the
 * next exercise by text-to-speech and moves on to P15. The countdown, the pause and resume buttons
 * and the lifecycle callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart
 * fields. Pausing only sets a flag, the next tick cancels the timer, and resuming builds a fresh
 * timer from the last saved remaining time. Subscription booleans in a private preference file
 * decide whether ads appear, while the voice and whistle toggles come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.C4N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.DialogInfoClases4Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity{

    //region Variables
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise strings set once in onCreate; the previous button speaks ejercicioName, while the
     * next button and the timer's end speak ejercicioNext.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so millis /
     * (duration * 10) maps the full span onto 100.
     */
    private int duration;

    /**
     * Every tick reads both flags, and when either is true the tick cancels its own timer instead
     * of updating the display; resume clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; the resume
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    //endregion

    private SharedPreferences getPreferenceObject() {
        // The same file is reopened on every call rather than cached in a field.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored purchase flag is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(KEY, false);
    }

    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //region Variables y vistas
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the countdown halts on its next tick; nothing here
        // resumes it, which is left to the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno7(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        // The next exercise's name matches the P15 target used by both the next button and
        // onCountdownFinish.
        ejercicioNext = getResources().getString(R.string.z55);

        ejer11 = findViewById(R.id.ejer11);
        // Hides the indicator views ejer11 through ejer15 on this layout, while ejer9 gets its own
        // icon further down.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view as bytes. If it cannot be
        // opened, the exception is swallowed and the screen works without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener capture these values for the detail screen's
        // extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer9View = findViewById(R.id.ejer9);
        ejer9View.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btninfo2 = findViewById(R.id.info);
        btninfo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the title, description, GIF asset name and video id to DetailActCls; the
                // countdown stays paused when that screen returns.
                Intent goclase = new Intent(M9.this, DetailActCls.class);
                goclase.putExtra("titulo", titulo2);
                goclase.putExtra("desc", desc);
                goclase.putExtra("gif", gif);
                goclase.putExtra("video", video);

                startActivity(goclase);
            }
        });

        // Default preferences hold the user's toggles: "voz" for spoken prompts and "pito" for the
        // end whistle, both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer runs 40 * 1000 = 40000 ms and the progress divisor is 40
        // * 10 = 400.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner. When it is false the banner is loaded, and
        // when it is true every nested branch hides it, whatever the biyearly and yearly flags
        // hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId))
            setUpBottomBanner();
        else {
            mBottomBanner.setVisibility(View.GONE);

            if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                mBottomBanner.setVisibility(View.GONE);
            else {
                mBottomBanner.setVisibility(View.GONE);

                if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        }

        ImageView btncontinuar = findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and builds a new one from the ms saved at the
                // last running tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled flag makes the timer stop itself here, so
                            // pausing takes effect on the next tick rather than at once.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" toggle gates every spoken prompt; ttsManager is created later in
                // onCreate, but before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        ImageView btnpausa = findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pause only stops the GIF and sets the flag. The running timer cancels itself on
                // its next tick, and timeRemaining keeps the last value for resume.
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
                isPaused = true;
            }
        });

        ImageView btnprevious = findViewById(R.id.left);
        btnprevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any tick that still arrives cancel the timer instead of
                // updating views after this screen hands over to P9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.pausa);
                    String ejercicioName = M9.this.ejercicioName;
                    // Joins the pausa string with this exercise's own name, not the next one's.
                    ttsManager.initQueue(phrase + ejercicioName);
                }

                Intent goclase = new Intent(M9.this, P9.class);
                startActivity(goclase);
                // Passing zero animations makes the switch between exercise screens instant, and
                // finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnnext = findViewById(R.id.right);
        btnnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.pausa);
                    String ejercicioNext = M9.this.ejercicioNext;
                    ttsManager.initQueue(phrase + ejercicioNext);
                }

                // Same destination as onCountdownFinish, so skipping ahead and letting the timer
                // run out lead to the same screen.
                Intent goclase = new Intent(M9.this, P15.class);
                startActivity(goclase);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the confirm dialog and pauses. Choosing continue there only dismisses it,
                // so the countdown restarts only through the continue button.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing as plain text through the system chooser, after
                // pausing the countdown.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the fill shrink from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //endregion

        //region Contador
        long duration2 = duration * 1000;
        // This first run covers the full 40000 ms; later runs come from the resume button and
        // start at timeRemaining.
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40, 30000 ms left gives 30000 / 400 = 75, and 39950 ms gives
                    // 99 by integer division, so the bar drains from 100 toward 0.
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
        };
        countDownTimer.start();
        //endregion

        //region AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial unit id is read from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next exit through the close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //endregion

    }//onCreate

    //region Método startAnimation y stopAnimation
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even while the countdown stays paused; the continue
        // click is simulated only when onStop interrupted a running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for auto-resume, so one the user already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Back does not leave directly; like the close button, it asks through the confirm dialog
        // and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //region Método cuando se acaba el contador
    private void onCountdownFinish() {
        // Empties the bar, plays the optional whistle, speaks the next-exercise prompt, then opens
        // P15 without a transition and finishes this screen.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String phrase = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            ttsManager.initQueue(phrase + ejercicioNext);
        }

        Intent goclase = new Intent(M9.this, P15.class);
        startActivity(goclase);
        overridePendingTransition(0, 0);
        finish();
    }
    //endregion

    //region Método AD
    private void setUpBottomBanner() {
        // The banner is loaded only on the unsubscribed path chosen in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Forwards the activity's resume, pause and destroy to the banner so the ad follows the
        // screen's lifecycle.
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
     * Each call loads a new ad into the same InterstitialAd. It runs once in onCreate and again
     * after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //endregion

    //region Diálogo cancelar ejercicio
    private class DialogCerrarRutina {

        /**
         * Building this object is what shows the dialog: no title, cancelable, with a transparent
         * window background so the layout's own shape shows.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnCerrar2 = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The X icon and the continue button only dismiss the dialog, leaving the
                    // countdown paused.
                    dialog.dismiss();
                }
            });

            btnCerrar2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit opens C4N2E7, shows the interstitial only when the monthly flag is
                    // false, marks the countdown canceled so no later tick updates it, and
                    // finishes this screen.
                    startActivity(new Intent(getApplicationContext(), C4N2E7.class));
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    //endregion

}//M9
