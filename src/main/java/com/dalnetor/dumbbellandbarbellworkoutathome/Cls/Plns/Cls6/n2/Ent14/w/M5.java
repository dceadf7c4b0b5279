/*
 * Runs one timed exercise screen: it plays a GIF from assets, counts down 35 seconds on a reversed
 * progress bar with spoken and whistle cues, then opens P6. The countdown timers share the flags
 * isPaused and isCanceled and the field timeRemaining. Each tick checks the flags and cancels its
 * own timer, so pausing only sets a flag, and resuming builds a new timer from the last stored
 * remainder. onStop and onStart pause and restart a running countdown through resumeOnStart and a
 * simulated click on the resume button. The banner ad loads only when the stored monthly
 * subscription flag is false, and the interstitial is shown on exit under the same condition.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise step: the left arrow leads back to P5, while the right arrow and a
 * finished countdown both lead on to P6.
 */
public class M5 extends AppCompatActivity {
    
    /**
     * Countdown length in seconds, also used as a divisor: millis / (duration * 10) turns the
     * remaining time into a bar value, so with 35 it runs from 35000 / 350 = 100 down to 0.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the screen; a running timer only notices it
     * on its next tick, within 100 ms.
     */
    private boolean isPaused  = false;
    /**
     * Marks that the screen is being left for good, so onStop does not schedule a resume for a
     * timer that should stay dead.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    
    /**
     * Last remaining time written by a tick; the resume button restarts from it, and while it is
     * still 0 a resumed timer would finish at once.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    // 구독 정보를 저장하는 SharedPreferences 파일 이름
    public static final String PREF_FILE = "MyPrfDB";

    // SharedPreferences 객체 얻기
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file that stores the subscription
        // flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // SharedPreferences.Editor 객체 얻기
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // MyPrfDB에서 key값을 이용해서, value(bool type)값 얻기.
    // 기본값은 false로
    public boolean getSubscribeItemValueFromPref(final String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, which counts as not subscribed and keeps ads
        // on.
        return pref.getBoolean(key, false);
    }

    // MyPrfDB에 value(bool type)값을 key값을 통해서 저장하기
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set program to remain portrait only
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag is set here; the timer cancels itself on its next tick and stays
                // stopped until the continuar button is pressed.
                DialogInfoClases6Nivel2Entreno14 infoAlert = new DialogInfoClases6Nivel2Entreno14(M5.this);
            }
        });

        // Fixed data for this step; ejercicioNext is the name announced when moving on to the next
        // screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // This step uses fewer progress markers, so markers 11 to 15 are removed from the layout.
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

        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_06);

        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);
        gifImageView =(GifImageView) findViewById(R.id.gifImageView);

        InputStream gifInputStream = null;
        // The whole asset is read into memory because the GIF view takes a byte array; if opening
        // or reading fails, the exception is dropped and no animation plays.
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifinbyte = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifinbyte);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g =  ejercicioGif;
        final String v =  ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // When pressing on info - switching to desc activity
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        //get the default shared preference value
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        String laengeProgressBar = "35";
        // Parses to 35, which sets the timer length (35000 ms) and the progress divisor (350).
        duration = Integer.parseInt(laengeProgressBar);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested checks only hide it again; when it is false the banner is loaded.
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribe) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribe2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribe2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribe3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribe3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Resume handler; it is also what onStart triggers through performClick after the
                // activity returns to the foreground.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long timeLeftInMillis = timeRemaining;
                // The old timer is cancelled first so two timers never tick at once and write
                // timeRemaining together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so the display and timeRemaining are at most about 100 ms
                // behind the real time.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds only: 12900 ms displays "12",
                            // and the bar gets 12900 / 350 = 36.
                            textView.setText("" + millisUntilFinished / 1000);
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // The variable named left first holds the pause button and is then reused for the back
        // arrow.
        ImageView left = (ImageView) findViewById(R.id.pausa);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both flags are set before leaving so the running timer cancels itself and onStop
                // does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String cname = ejercicioName;
                    ttsManager.initQueue(textToSpeak + cname);
                }
                // Opens the previous step without an animation and finishes this screen, so it is
                // not kept on the back stack.
                Intent startIntent = new Intent(M5.this, P5.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skipping ahead announces the next exercise and moves to the same screen that a
                // finished countdown opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String cname = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + cname);
                }
                Intent startIntent = new Intent(M5.this, P6.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The exit confirmation is built and shown together, and the countdown is paused
                // while it is open.
                DialogCerrarRutina infoDialog = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a fixed store link as plain text through the system chooser.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the value falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS engine is started before the first timer, so the first cues can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial 35000 ms countdown; it is the same as the resume timer except that it starts
        // from the full duration.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so the next show has a fresh one to display.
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
        // onStart also runs right after onCreate, so the animation is started a second time then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume handler, which restarts from timeRemaining and speaks the resume
            // cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; one the user paused or left stays as it is when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it opens the exit
        // confirmation and pauses.
        DialogCerrarRutina infoDialog = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish, which fires only if no tick saw a set flag and
     * cancelled that timer.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        // The whistle, like the voice, defaults to on when its preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String cname = ejercicioNext;
            ttsManager.initQueue(textToSpeak + cname);
        }
        Intent startIntent = new Intent(M5.this, P6.class);
        startActivity(startIntent);
        overridePendingTransition(0, 0);
        // finish removes this step, so going back from P6 does not return to a finished countdown.
        finish();
    }

    // BottomBanner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }
    /**
     * Forwards the activity lifecycle to the banner so it can resume ad refresh.
     */
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources together with the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    // Interstitial ad
    private void requestNewInterstitial() {
        // Built with the same test-device setting as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation: the constructor builds and shows the dialog and keeps no reference, so
     * the new expression at each call site has side effects only.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout define the visible shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens the routine screen, shows the interstitial only when the
                    // monthly flag is false, then finishes this step; the nested checks change
                    // nothing.
                    Intent intent=new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class);
                    startActivity(intent);
                    boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isSubscribe) {
                        boolean isSubscribe2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isSubscribe2) {
                            boolean isSubscribe3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(isSubscribe3) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Stops onStop from arming a resume while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Staying only closes the dialog; the countdown stays paused until the screen's resume
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
