/*
 * Runs one timed exercise screen: it loads an animated GIF from assets, counts down 35 seconds
 * with a text readout and a progress bar, then plays a whistle and a spoken cue and moves on to
 * P2. Every button, the lifecycle methods and both countdown timers share the flags isPaused and
 * isCanceled and the value timeRemaining. Buttons do not stop the timer themselves: they set a
 * flag, and the timer cancels itself on its next tick. The timer is cancelled directly only in
 * onStop and in the continue button before it starts a new one. The interstitial ad is always
 * loaded but shown only on exit, and only when the monthly subscription flag is false. An exit
 * dialog lets the user leave for Clase6Nivel3Entreno20.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    //SharedPreferences for subscription
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is multiplied by 1000 for the timer length and by 10 for the
     * progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds value a timer ticked while running. The continue button restarts the
     * countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it exactly once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing here stops the countdown at its next tick, at most 100 ms later. In this
                // class only the continue button or onStart starts a timer again.
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClases6Nivel3Entreno20 dlg = new DialogInfoClases6Nivel3Entreno20(M1.this);

            }
        });

        // These exercise values fill the title and GIF here and are passed unchanged to
        // DetailActCls through the final copies below.
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";
        ejercicioNext = getResources().getString(R.string.z79);

        // Slots ejer11 to ejer15 are hidden on this screen.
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

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty.
        // Later start and stop calls still run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageEjercicio = findViewById(R.id.ejer1);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);

            }
        });

        // The default preferences hold the "voz" and "pito" switches, both treated as on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 35, giving a 35 s countdown of 35000 ms.
        String string = "35";
        int first = Integer.parseInt(string);
        duration = first;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again. When the monthly flag is false the banner is loaded, whatever
        // the other two flags say.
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing both flags lets the new timer tick. A timer still stopped by a flag
                // would cancel itself on its first tick.
                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // The countdown restarts from timeRemaining, which holds the last ticked value.
                // The old timer is cancelled first, so only the new one counts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, after a pause at 12340 ms the new timer runs 12340 ms and shows 12,
                // then 11 and so on. It finishes through onCountdownFinish like the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisLeft) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisLeft / 1000));
                            // Progress is the remaining share in hundredths: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives
                            // 0.
                            int progress = (int) ((millisLeft) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisLeft;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {

                    String text_to_read = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text_to_read);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pause cue is spoken before isPaused is set. The timer keeps counting until
                // its next tick sees the flag.
                gifImageView.stopAnimation();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {

                    String text_to_read = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text_to_read);
                }
                isPaused = true;

            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The left button sets isCanceled as well as isPaused, so onStop will not arrange
                // a resume. The dialog's continue button only dismisses it, leaving the countdown
                // stopped.
                DialogCerrarRutina dlg = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;

                isCanceled = true;
            }
        });

        final ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the running timer at its next tick and keep onStop from
                // re-arming it. P2 is started without finish, unlike onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {

                    String text_to_read = getResources().getString(R.string.pausa);

                    String text_to_read2 = ejercicioNext;

                    // The cue is the "pausa" string followed directly by the next exercise's name.
                    ttsManager.initQueue(text_to_read + text_to_read2);
                }

                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition(0,0);
            }

        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting only isPaused is enough to block the resume in onStop, which needs both
                // flags false.
                DialogCerrarRutina dlg = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Sends a fixed plain-text string through the system chooser. Only the GIF and the
                // countdown are paused.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties in the opposite direction
        // as progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The listeners above use ttsManager. It is set here, still inside onCreate, before any
        // click can be delivered.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int length = duration * 1000;

        // Ticks every 100 ms. When a flag is set it cancels itself instead of updating, so
        // timeRemaining keeps the last running value.
        countDownTimer = new CountDownTimer(length, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is created and loaded for every user; only the exit dialog decides
        // whether to show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().
                getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // A fresh ad is requested after each close, so a later show has one to display.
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
        // Runs on the first start too. There resumeOnStart is still false, so only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its restart logic: it clears the flags, builds a
            // timer from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled stays that way after returning. Only a
        // running one is stopped here and resumed in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina dlg = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero. It clears the bar, plays the whistle and spoken cue
     * if enabled, then replaces this screen with P2 without a transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        //Whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        if (sharedPref.getBoolean("voz", true)) {

            String text_to_read = getResources().getString(R.string.pausa);

            String text_to_read2 = ejercicioNext;

            ttsManager.initQueue(text_to_read + text_to_read2);
        }

        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The listener callbacks are empty, so load results and closes do not change this screen.
     */
    private void setUpBottomBanner() {

        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);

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
        // The banner is paused, resumed and destroyed with the activity, including when it was
        // hidden and never loaded.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the dialog from its constructor. Callers create it only for that side
     * effect and do not keep the instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap closes only the dialog. The activity stays
            // paused until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Listeners
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens Clase6Nivel3Entreno20, shows the interstitial when the monthly
                    // flag is false, then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));

                    // When the monthly flag is true no ad is shown, whatever the nested biyearly
                    // and yearly checks return.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Marking the countdown cancelled keeps onStop from arranging a resume while
                    // the activity is finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog. The countdown and GIF stay stopped until the screen's
            // continue button is used.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
