/*
 * Runs one timed exercise step of a workout class: it shows the exercise title, a looping GIF and
 * a tool icon, counts down 25 seconds with a progress bar and a seconds readout, then opens P2 and
 * finishes. A CountDownTimer ticking every 100 ms checks the shared isPaused and isCanceled flags
 * on each tick and cancels itself when either is set, while timeRemaining keeps the last tick's
 * value so the continue button can start a fresh timer from there. The pause, info, share, close,
 * back and forward handlers set these flags, and onStop/onStart pause a running timer and resume
 * it automatically. Spoken cues through TTSManager and a whistle follow the default preferences
 * "voz" and "pito", and booleans in a private preference file decide whether the banner loads and
 * whether an interstitial is shown when the user leaves.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import static android.view.View.GONE;

public class M1 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds, set to 25 in onCreate; multiplied by 1000 for the timer
     * length and by 10 as the progress divisor.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read by every onTick: once isPaused or isCanceled is true, the next tick cancels the running
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, and the starting length for
     * the timer the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it exactly once and leaves
     * a user pause alone.
     */
    private boolean resumeOnStart = false;

    /**
     * Requested at the end of onCreate and again after each close, so an ad can be loaded when the
     * exit dialog calls show.
     */
    private InterstitialAd mInterstitialAd;
    //banner
    private AdView mBottomBanner;
    //preferences
    public static final String PREF_FILE = "MyPrfDB";
    //id de dispositivo de pruebas
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the ads stay on until a flag is stored as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item,false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }
    /**
     * gif
     */
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Default preferences holding the "voz" and "pito" switches; both are read with a default of
     * true, so cues play unless turned off.
     */
    private SharedPreferences sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        /**
         * gif
         */
        ejercicioName = getResources().getString(R.string.est_15);
        ejercicioDesc = getResources().getString(R.string.Desc_est_15);
        // Name of a file in assets, opened below for the animation and also passed to the detail
        // screen.
        ejercicioGif = "est_15.gif";
        ejercicioVideo = "nbjVR-l42RY";
        ejercicioNext = getResources().getString(R.string.est_16);

        /**
         * herramientas
         */
        ejer8 = (ImageView) findViewById(R.id.ejer8);    ejer8.setVisibility(GONE);
        // Together with ejer8 on the line above, this hides ejer9 to ejer15 of the shared layout;
        // only ejer1 gets a tool icon further down.
        ejer9 = (ImageView) findViewById(R.id.ejer9);    ejer9.setVisibility(GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);    ejer10.setVisibility(GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);    ejer11.setVisibility(GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);    ejer12.setVisibility(GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);    ejer13.setVisibility(GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);    ejer14.setVisibility(GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);    ejer15.setVisibility(GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_08);

        TextView titulo1 = (TextView) findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);


        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // The whole asset is read into a byte array before setBytes; if it can't be opened, the
        // IOException is caught and the screen continues without the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /**
         * info
         */

        final String titulo = ejercicioName;
        // Final copies so the anonymous info listener can capture them.
        final String desc =  ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;
        /**
         * herramientas
         */
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);    ejer1.setImageResource(R.drawable.ic_tool_8);

        /**
         * info
         */
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Pausing here stops the timer on its next tick; returning from the detail screen does not
        // resume it, because onStop sets resumeOnStart only when the timer was still running.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M1.this, DetailActCls.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);

            }
        });

        /**
         * contador
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);

        String times = "25";
        // Parses the fixed string, so duration is always 25 here.
        duration = Integer.parseInt(times);
        /**
         * publicidad
         */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides: when it is true the banner is hidden and no ad is
        // requested, and the nested checks set the same GONE; any other case loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resumes after a pause by building a new timer from timeRemaining rather than restarting
        // the full duration; onStart also triggers this through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining ;
                // The previous timer is cancelled before being replaced so two timers never write
                // to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts remaining ms to 0–100: with duration 25 the divisor is 250,
                            // so 25000 ms gives 100 and 12500 ms gives 50, while the text shows
                            // 12500 / 1000 = 12.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned later in onCreate, but click handlers only run after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        /**
         * pausa
         */
       ImageView pausa = (ImageView)findViewById(R.id.pausa);
       // Only flags the pause; the running timer cancels itself on its next tick within 100 ms,
       // and timeRemaining keeps the value from the tick before.
       pausa.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               gifImageView.stopAnimation();
               if (sharedPref.getBoolean("voz",true)) {
                   String text = getResources().getString(R.string.sn_pause);
                   ttsManager.initQueue(text);
               }
               isPaused = true;
           }
       });

      /**
       * back
       */

        ImageView bback = (ImageView) findViewById(R.id.left);
        // Unlike the close button and onBackPressed, this also sets isCanceled; either flag stops
        // the timer, and if the dialog is dismissed the continue button clears both.
        bback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogo = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });
      /**
       * siguiente
       */

        ImageView fforwarded = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown: the flags make the timer cancel itself, and the next
        // step is announced with the same text onCountdownFinish uses.
        fforwarded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                 if (sharedPref.getBoolean("voz",true)) {

                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;

                    ttsManager.initQueue(text+ejercicio);

                 }

                //P2
                Intent intent = new Intent (M1.this, P2.class);
                startActivity(intent);
                // Zero animations make the switch instant; unlike onCountdownFinish, finish is not
                // called, so this screen stays on the back stack.
                overridePendingTransition(0, 0);

            }
        });

        /**
         * cerrar
         */

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Opens the same exit dialog as onBackPressed and only pauses, leaving isCanceled
        // unchanged.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogo = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * compartir
         */
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before sending a plain-text share through the system chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /**
         * contador
         */


        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it run in the opposite direction while the percent
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) this.findViewById(R.id.timer);


        // Speech engine used by every voice cue; created after the listeners, which is fine
        // because none of them runs during onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(M1.this);



        // 25 seconds becomes 25000 ms for the first run; later runs start from timeRemaining
        // instead.
        long millisInFuture = duration *1000;
        // Started only after progressBar and textView are assigned, because onTick writes to both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /**
         * anuncio
         */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading a new ad on close keeps one ready for the next show call.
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
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart doesn't resume again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is already paused or cancelled is left as it is, so returning to the screen
        // won't restart a countdown the user stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity stays open and the exit dialog decides
        // whether it closes.
        DialogCerrarRutina dialogo = new M1.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the countdown ends: the progress bar is reset, the whistle and the spoken next
     * exercise follow their preferences, then P2 opens and this activity finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text+ejercicio);
        }
        //P2
        Intent intent = new Intent (M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /*
     * Control de nuestro banner
     */
    private void setUpBottomBanner() {
        // ID de dispositivo de prueba
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request registers DEVICE_ID as a test device; the listener callbacks are empty, so
        // load and close events change nothing here.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdClosed() { }
            @Override
            public void onAdLoaded() {  }
                    });
    }

    @Override
    public void onResume() {
        super.onResume();
            // The banner is looked up in onCreate, so these lifecycle forwards guard against a
            // null reference.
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
     * anuncio
     */
    private void requestNewInterstitial() {
        // Builds a fresh request each time; loadAd replaces whatever ad the interstitial held
        // before.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Its constructor builds and shows the exit dialog at once, so callers just create an instance
     * and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final  Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show with no default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen and finishes this one.
                    startActivity(new Intent(getApplicationContext(), C8Act.class));

                    // As with the banner, only the monthlyId flag matters: when it is false the
                    // interstitial is shown; the nested calls ignore their results.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the timer as cancelled so a tick arriving before finish takes effect
                    // does nothing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing leaves the timer stopped; the countdown restarts only from the continue
            // button or through onStart.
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
