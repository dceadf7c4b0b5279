/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise title and a GIF
 * read from assets, counts down 35 seconds with a progress bar and a seconds label, and then opens
 * the following pause screen. Every button and lifecycle callback shares the isPaused and
 * isCanceled flags. These flags never stop the timer directly; they make its next tick cancel it,
 * and timeRemaining keeps the last tick so continuar can restart from there. Voice prompts and a
 * whistle follow the default preferences, while subscription flags in a separate preferences file
 * decide whether banner and interstitial ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {


    /**
     * The timer region of onCreate assigns these, and it must run before the first timer starts,
     * because every tick writes to both views.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, 35 here; tick code divides by duration * 10 so progress runs
     * from 100 down to 0.
     */
    private int duration;
    /**
     * Default preferences holding the 'voz' and 'pito' settings, kept apart from the subscription
     * flags stored under PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every button that leaves or interrupts the exercise sets these. The running timer checks
     * both on each tick and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when it interrupted a running timer, so that onStart resumes it;
     * pauses the user chose leave it false.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a plan never recorded counts as no access.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey){
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    /**
     * commit writes synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String itemKey,boolean value){
        getPreferenceEditObject().putBoolean(itemKey,value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Each value is kept both in a field and in a local; the info listener's intent extras
        // read the locals.
        ejercicioName = this.getResources().getString(R.string.barra_m3_11);
        String titulo = ejercicioName;
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_11);
        String desc = ejercicioDesc;
        ejercicioGif = "barra_m3_11.gif";
        String gif = ejercicioGif;
        ejercicioVideo = "zaeHcX6VDFU";
        String video = ejercicioVideo;

        // This name is announced when moving on to Pause_12, either by the right arrow or when the
        // countdown ends.
        ejercicioNext = getResources().getString(R.string.barra_m3_8);

        //region Common Codes
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is caught with no action and the
        // screen runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer11);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This pause is not undone on return: onStop sees isPaused already true, so
                // resumeOnStart stays false and the user must press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string literal; 35 gives totalMillis 35000 below.
        String duration_s = "35";
        duration = Integer.parseInt(duration_s);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is shown over a paused timer, which stays paused until continuar
                // is pressed.
                new DialogInfoGiantSet(MainActivity11.this);
            }
        });

        // For Subscriptions:
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only set GONE again. When the monthly flag is false the banner loads, whatever
        // the other two flags hold.
        boolean hasAccess = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(hasAccess){
            mBottomBanner.setVisibility(View.GONE);
            boolean hasAccess_2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (hasAccess_2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean hasAccess_3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (hasAccess_3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //region BUTTONS

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are cleared before the new timer's first tick; otherwise that tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start a new CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            timeRemaining = millisUntilFinished;
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 35 the divisor is 350, so 17500 ms left gives
                            // progress 50 and 35000 ms gives 100.
                            int progressbar = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressbar);
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // 'voz' defaults to true, so voice prompts play unless the setting has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises isPaused; the timer stops at its next tick, and timeRemaining keeps
                // that tick's value for continuar.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels at its next tick while the
                // activity finishes. The prompt announces the current exercise name after the
                // pausa string.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.pausa);
                    String weiter = ejercicioName;
                    ttsManager.initQueue(resume + weiter);
                }

                // overridePendingTransition(0,0) suppresses the switch animation, and finish drops
                // this screen so back navigation does not return to it.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left arrow, except it announces ejercicioNext and opens Pause_12,
                // the same step onCountdownFinish takes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.pausa);
                    String weiter = ejercicioNext;
                    ttsManager.initQueue(resume + weiter);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built first; pausing afterwards still stops the timer by its next
                // tick.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses, and as with the info screen the timer stays paused after
                // returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //endregion

        //region TIMER CODES
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the bar's direction on screen as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTSManager is created after the listeners are attached. It is still in place before any
        // click runs, since clicks only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int before widening to long; 35 gives 35000.
        long totalMillis = duration * 1000;
        // Same tick logic as the continuar timer, but it starts from the full length; it ticks
        // every 100 ms.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    timeRemaining = millisUntilFinished;
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressbar = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressbar);
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        //endregion

        //region INTERSTITIAL CODES
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //endregion
        requestNewInterstitial();

    }

    //region OUR METHODS
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses continuar's restart path, which also speaks the continue prompt
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted, and here it is cancelled at once rather than at the
        // next tick. If the user had already paused or left, resumeOnStart stays false and
        // returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the close dialog instead of finishing, and the exercise pauses behind
        // it.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, since the last tick may have left a
     * small value. It plays the whistle when 'pito' is on (default true) and announces the next
     * exercise, then opens Pause_12 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String resume = getResources().getString(R.string.pausa);
            String weiter = ejercicioNext;
            ttsManager.initQueue(resume + weiter);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner request is built only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    /**
     * Forwards resume, pause and destroy to the banner AdView so it follows the activity
     * lifecycle.
     */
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

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Passed through addTestDevice in both the banner and the interstitial requests.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Test Device

    /**
     * Each call builds a new request and loads it into the same InterstitialAd instance.
     */
    private void requestNewInterstitial(){
        // Request an interstitial ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }
    //endregion


    //region DIALOG
    private class DialogCerrarRutina {
        /**
         * The constructor does all the work, so callers create the dialog with new and keep no
         * reference. It is cancelable, and the close icon and the continue button only dismiss it,
         * leaving the exercise paused by the caller.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout list is started, and this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));

                    // For Subscriptions:
                    boolean hasAccess = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the biyearly and yearly lookups do not change what happens.
                    if(hasAccess){
                        boolean hasAccess_2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (hasAccess_2) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any timer still running cancel itself at its next tick.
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

            // The dialog becomes visible only after all three listeners are attached.
            dialog.show();
        }
    }
    //endregion
}
