/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF read from assets and
 * a 35-second countdown with spoken and whistle cues. It also offers buttons to pause, resume, go
 * back, share, open details or quit the routine. Pausing and cancelling work through the shared
 * isPaused and isCanceled flags, which each countdown tick checks before cancelling itself.
 * Meanwhile timeRemaining keeps the last ticked milliseconds, so Continue can start a fresh timer
 * from there. Subscription flags in the "MyPrfDB" preferences decide whether the bottom banner is
 * loaded and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.Clase6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.DialogInfoClases6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * The eight views ejer8 to ejer15 are only looked up in onCreate to set them GONE; nothing
     * else in this class reads them.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Exercise data filled in onCreate and sent to the detail screen; ejercicioGif must name an
     * asset file, and ejercicioName is also spoken when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * The same file name is written as a literal in getPreferenceObject and
     * getPreferenceEditObject, so changing it here alone would not move the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;

    // SharedPreferences
    private SharedPreferences sharedPref;

    // Time
    private int duration;

    // TTS
    private TTSManager ttsManager = null;

    /**
     * A running timer only notices isPaused on its next tick and then cancels itself; nothing
     * stops it directly except Continue and onDestroy.
     */
    private boolean isPaused = false;
    /**
     * Set by going back and by quitting the routine; Continue clears both flags before starting a
     * new timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled; it starts at 0 and only ticks
     * update it, and it is the start value Continue gives its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    //InAPP
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String str) {
        // Returns false for any id never saved, so a device with no stored subscription is treated
        // as unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(str, false);
    }

    public void saveSubscribeItemValueToPref(String str, boolean z) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(str, z).commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView((int) R.layout.activity_clase_ejercicio);
        
        // Info
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog halts both the GIF and the countdown; nothing here
                // resumes them, so the user must press Continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno21(M15.this);
            }
        });

        // Datos
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // The asset is opened by this exact file name below, so it must match a file in assets.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        // Imagenes
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Nombre
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory with IOUtils and handed to the view as bytes; if the
        // asset cannot be opened, the exception is swallowed and no animation is set.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies taken now, so the detail listener sends these values to DetailActCls under
        // the keys "titulo", "desc", "gif" and "video".
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Info
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M15.this.startActivity(intent);
            }
        });

        // Herramienta
        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        // View time count
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it is multiplied by 1000 for the timer and by 10 for the
        // progress divisor.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: the biyearly and yearly checks run only inside its true
        // branch, so with monthly false the banner is loaded whatever the other two flags hold.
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

        // Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never update the same views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved milliseconds with the same 100 ms interval and tick
                // logic as the first timer; after pausing at 20300 ms, the text shows 20 and the
                // bar 58, since 20300 / 350 is 58 in integer division.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long j) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(j / 1000));
                            // Progress is milliseconds divided by duration*10; with duration 35
                            // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50,
                            // falling toward 0.
                            progressBar.setProgress((int) (j / ((long) (duration * 10))));
                            timeRemaining = j;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference, true when unset, gates every spoken cue on this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        // Pause
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause only sets the flag; the timer cancels itself on its next tick, leaving
                // timeRemaining at that moment's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Atrás
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick instead of updating a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String str = ejercicioName;
                    ttsManager.initQueue(pausa + str);
                }
                // Opens P15 with no transition animation and finishes this activity so it does not
                // stay on the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                M15.this.overridePendingTransition(0, 0);
                M15.this.finish();
            }
        });

        // Adelante
        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

        // Close
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the quit dialog and halts the exercise, the same steps onBackPressed
                // takes.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M15.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Tiempo
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts and before any button can be pressed, so the
        // listeners above find ttsManager set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds become 35000 ms, counted down in 100 ms ticks.
        final long j = (long) (duration * 1000);
        countDownTimer = new CountDownTimer(j, 100) {
            public void onTick(long j) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(j / 1000));
                    progressBar.setProgress((int) (j / ((long) (duration * 10))));
                    timeRemaining = j;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Anuncio FullScreen
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();

        // After each close a new ad is requested so the next exit has one loading; the first
        // request is made right after setting the listener.
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                M15.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible again, even if the exercise
        // is paused; the countdown stays governed by the flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Volver
    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of leaving, and halts the exercise like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer finishes: the bar goes to 0, the end text is shown and the GIF stops;
     * the "pito" preference (true when unset) gates the whistle and "voz" the spoken end cue.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Builds and shows a plain Dialog entirely in its constructor, so creating the object is
     * enough to display it; it is an inner class because its exit button uses the activity's
     * subscription helpers, interstitial and isCanceled flag.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView((int) R.layout.dialog_cerrar_rutina);
            ImageView volver = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            ((Button) dialog.findViewById(R.id.buttonSalir)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Exiting starts Clase6Nivel2Entreno21, shows the interstitial only when the
                    // monthly flag is false, marks the exercise cancelled, then dismisses the
                    // dialog and finishes this activity.
                    M15.this.startActivity(new Intent(M15.this.getApplicationContext(), Clase6Nivel2Entreno21.class));
                    if (M15.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (M15.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            M15.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        M15.this.mInterstitialAd.show();
                    }
                    M15.this.isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            ((Button) dialog.findViewById(R.id.buttonContinuar)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Staying only dismisses the dialog; isPaused stays true, so the countdown
                    // resumes only through the Continue button.
                    dialog.dismiss();
                }
            });
            volver.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // -------------- Interstitial Ad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    /**
     * Every request registers DEVICE_ID as a test device; the ad loads asynchronously and is shown
     * later from the quit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    //---- Bottom Banner Admob
    private AdView mBottomBanner;

    /**
     * Called from onCreate only when the monthly flag is false; the listener's callbacks do
     * nothing.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden, so these lifecycle calls reach a
        // hidden banner too.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /** Called when leaving the activity */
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
        super.onDestroy();
        // The current timer is cancelled so it cannot tick into views of a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
