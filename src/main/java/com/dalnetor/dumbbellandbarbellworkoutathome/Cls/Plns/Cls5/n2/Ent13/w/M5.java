/*
 * Runs one timed exercise step of a workout as an Android screen: it loads an animated GIF from
 * the app assets, counts down 40 seconds with a number and a progress bar, and then moves on to
 * the next step (P6), or to the previous one (P5) when the user goes back. The flags isPaused and
 * isCanceled, together with timeRemaining, are shared by both countdown timers and every click
 * handler. A handler stops the countdown by setting a flag, and the running timer cancels itself
 * on its next tick; Continuar starts a new timer from timeRemaining. Voice prompts and the whistle
 * depend on flags in the default preferences, while the subscription flags that hide ads live in a
 * separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 40 in onCreate. It is multiplied by 1000 for the first
     * timer's length and by 10 as the divisor of the progress value, so the progress runs from 100
     * down to 0.
     */
    private int duration;
    /**
     * The name is spoken when going back, the description, GIF and video are passed to the detail
     * screen, and the GIF name is also the asset path that is loaded.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Preference file that holds only the subscription flags; "voz" and "pito" are read from the
     * default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    /**
     * Each timer checks both flags on every tick. If either is true, the timer cancels itself, so
     * setting a flag stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen while the timer was running. Continuar builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * user had not paused or left.
     */
    private boolean resumeOnStart = false;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the GIF and the countdown before showing the info dialog. Nothing here resumes
        // the countdown; the user must press Continuar.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases5Nivel2Entreno13(M5.this);
                    }
                }
        );

        // The exercise data comes from string resources. The GIF name and the video id are fixed
        // literals.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Spoken when leaving for P6, either by the Adelante button or at the end of the
        // countdown.
        ejercicioNext = getResources().getString(R.string.z28);

        // Hides extra exercise icons in the shared layout that this step does not use.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imagePrin = findViewById(R.id.image);
        imagePrin.setImageResource (R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText (ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array and hands it to the view. If the read throws
        // an IOException, no animation is shown, but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /*--------  ÍconosEjercicios --------*/
        final String titu = ejercicioName;
        // Final copies, together with titu above, so the detail click listener can capture the
        // exercise data.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource (R.drawable.ic_tool_8);

        // Pauses, then opens DetailActCls with the extras "titulo", "desc", "gif" and "video".
        LinearLayout bDetail = findViewById(R.id.info);
        bDetail.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(M5.this, DetailActCls.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", g);
                        intent.putExtra("video", v);
                        startActivity(intent);
                    }
                });

        // Default preferences, read for the "voz" (voice) and "pito" (whistle) switches. Both
        // default to true when the key is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        /*---------- BottomBanner Ads ----------*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the result. When it is true, the banner is hidden, and the
        // nested checks set the same GONE state again. When it is false, setUpBottomBanner loads
        // an ad.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        /*---------- Continuar ----------*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown from timeRemaining. Both flags are cleared before the new timer
        // starts; otherwise its first tick would cancel it at once.
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // This local shadows the field, which is why the tick code below uses
                        // M5.this.duration for the progress divisor.
                        long duration = timeRemaining;
                        // Cancels any earlier timer so that two timers never tick and write
                        // timeRemaining at the same time.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Ticks every 100 ms.
                        countDownTimer = new CountDownTimer(duration, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // With duration 40 the divisor is 400. For example, 30000 ms
                                    // left gives 75, and 40000 ms gives 100.
                                    int progress = (int) (millisUntilFinished / (M5.this.duration * 10));
                                    progressBar.setProgress(progress);
                                    // Saved only on running ticks, so a later resume starts from
                                    // the last value shown on screen.
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // A pause or a leave was requested, so this timer stops
                                    // itself.
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        }.start();

                        if(sharedPref.getBoolean("voz",true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }

                    }
                }
        );

        /*---------- Pausa ----------*/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets isPaused. The timer cancels itself on its next tick, and timeRemaining keeps
        // its last value for Continuar.
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();

                        if(sharedPref.getBoolean("voz",true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }

                        isPaused = true;
                    }
                }
        );

        /*---------- Atras ----------*/
        ImageView left = (ImageView)findViewById(R.id.left);
        // Sets both flags so the running timer cancels itself, and so onStop does not arrange a
        // resume. It then speaks the pausa text followed by the current name, opens P5 without an
        // animation, and finishes this screen.
        left.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        if(sharedPref.getBoolean("voz",true)) {
                            String text = getResources().getString(R.string.pausa);
                            String addingtext = ejercicioName;

                            String pause = text + addingtext;
                            ttsManager.initQueue(pause);
                        }

                        Intent intent = new Intent(M5.this,P5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                }
        );

        /*---------- Adelante ----------*/
        ImageView right = (ImageView)findViewById(R.id.right);
        // Works like Atras, but speaks the next exercise name and opens P6.
        right.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        if(sharedPref.getBoolean("voz",true)) {
                            String text = getResources().getString(R.string.pausa);
                            String addingtext = ejercicioNext;

                            String finl = text + addingtext;
                            ttsManager.initQueue(finl);
                        }

                        Intent intent = new Intent(M5.this,P6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                }
        );

        /*---------- Cerrar Rutina ----------*/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses. Cerrar or Continuar inside the dialog only dismiss
        // it, so the countdown stays paused.
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        new M5.DialogCerrarRutina(M5.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        /*---------- Compartir ----------*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Opens a system chooser to share a plain-text store link.
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(intent, "Share with"));
                    }
                }
        );

        /*---------- Tiempo ----------*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered. Those listeners can only run after onCreate
        // returns, by which time ttsManager has been set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the first run.
        long duration = this.duration * 1000;

        // The first countdown; its tick logic is the same as in Continuar.
        countDownTimer = new CountDownTimer(duration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (M5.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built with the application context. It asks for an ad right away, and asks for a fresh
        // one each time a shown ad is closed.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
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

    /**
     * Restarts the GIF. If onStop stopped a running countdown, this simulates a Continuar click,
     * which resumes from timeRemaining and, with voice on, speaks the resume prompt.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When the countdown was running, this records the need to resume, then pauses and cancels the
     * timer directly, because ticks may not arrive while the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it acts like the close button.
     */
    @Override
    public void onBackPressed() {
        new M5.DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer is current. It empties the bar, plays the
     * whistle if "pito" is on, speaks the next exercise if "voz" is on, then opens P6 and finishes
     * this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito",true)) {
            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.pausa);
            String addingtext = ejercicioNext;
            String pause = text + addingtext;
            ttsManager.initQueue(pause);
        }

        Intent intent = new Intent(M5.this,P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that includes the test device, loads the banner, and then attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * Forwards the activity's lifecycle to the banner. The null checks allow for onCreate having
     * ended before mBottomBanner was assigned.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Loads a new interstitial into the single shared mInterstitialAd, using the same test device
     * setting as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing this shows the dialog at once. The dialog has no title, a transparent
     * background, and can be dismissed by tapping outside it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Opens C5N2E13, then finishes this activity below. isCanceled stops
                            // the timer.
                            Intent intent = new Intent(getApplicationContext(), C5N2E13.class);
                            startActivity(intent);

                            // As with the banner, only the monthly flag matters: the interstitial
                            // is shown only when that flag is false, before this screen finishes.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                    }
                                }
                            } else mInterstitialAd.show();
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    }
            );

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Both helpers open the same PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key is missing, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes the value synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

}
