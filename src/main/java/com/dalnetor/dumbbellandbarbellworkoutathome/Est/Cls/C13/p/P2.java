/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name, a GIF loaded
 * from assets and a 30-second countdown, then moves on to M2 when the count ends. One custom
 * CountDownTimer field is shared by all handlers. Pause, info, share, close and back stop the GIF
 * and set isPaused; the running timer then stops itself, and the continue button builds a fresh
 * timer from timeRemaining. onStop and onStart use resumeOnStart to pause and resume
 * automatically, and ads load unless the monthlyId flag in the MyPrfDB preferences file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription flags, which is separate from the
     * default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Test device id added to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 30 in onCreate and also used as the base for the
     * progress value.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and onStop; each timer's onTick reads it and cancels
     * itself, and only the continuar handler clears it.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving for another step or the routine screen, so no later tick updates views or
     * records time; continuar clears it as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last tick that ran; continuar starts the new timer from
     * this value, so time that passed after that tick is not subtracted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes a countdown the
     * activity paused itself but never one the user paused.
     */
    private boolean resumeOnStart = false;

    //Ejercicio
    String ejercicio0Name;
    /**
     * Titles this screen and is spoken when the countdown finishes or the right button skips
     * ahead.
     */
    String  ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private  SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id never saved, so a device with no stored flag is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /**
     * Builds and shows the leave dialog from its constructor, so callers only create an instance;
     * the caller pauses the timer and GIF itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch can dismiss it, and like the close and continue buttons
            // this leaves the countdown paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);//Aqui va el nombre del XML que se usara cuando se despliegue el ALERTA

//          =================================================================================

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button  buttonContinuar = dialog.findViewById(R.id.buttonContinuar);



            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens C13Act, shows the interstitial unless the monthlyId flag is
                    // set, marks the run canceled and finishes this step.
                    Intent b = new Intent(getApplicationContext(), C13Act.class);
                    startActivity(b);

                    // Only a false monthlyId flag leads to the ad being shown here.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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

//          =================================================================================

            dialog.show();

        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock means rotation does not recreate the activity, which would rerun onCreate
        // and restart the count from 30.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when the left button goes back to M1.
        ejercicio0Name = getResources().getString(R.string.est_12);
        ejercicioName = getResources().getString(R.string.est_13);
        ejercicioDesc = getResources().getString(R.string.Desc_est_13);
        // Asset file name of the GIF loaded below and passed to the detail screen; ejercicioVideo
        // is only passed along as the video extra.
        ejercicioGif = "est_13.gif";
        ejercicioVideo= "7e3JrYVCCVI";


//        =================================================================================

        ejer8 = findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

//        =================================================================================

        TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

//        =================================================================================

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole asset is read into memory because the GIF view takes a byte array; if it can't
        // be opened or read, the exception is swallowed and the screen runs without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_13);

        //        Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        // Pauses and opens DetailActCls with the four extras; onStop then sees isPaused set, so on
        // return the timer stays paused until continuar.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View ir) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent nuevo = new Intent(P2.this, DetailActCls.class);
                nuevo.putExtra("titulo", titulo);
                nuevo.putExtra("desc", desc);
                nuevo.putExtra("gif", gif);
                nuevo.putExtra("video", video);
                startActivity(nuevo);
            }
        });
//        =================================================================================
        // Add banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthlyId flag is set and loaded otherwise; the inner
        // checks only repeat the hiding.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else setUpBottomBanner();

//        =================================================================================

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Default preferences hold the pito and voz switches, which gate the whistle and spoken
        // prompts and read true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timerDuration = "30";

        // The string is fixed, so duration is always 30 here.
        duration = Integer.parseInt(timerDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar draws mirrored and fills from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

//        =================================================================================

        //COUNT
        long duracion = duration*1000;
        countDownTimer = new CountDownTimer(duracion, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and leave handlers only set these flags, and the timer cancels itself
                // on its next tick, up to 100 ms later.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 29950 ms shows 29 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is one percent of the full time in ms, so at the start 30000 /
                    // 300 = 100 and halfway 15000 / 300 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only ticks that run record this, so after a pause it holds the value from
                    // the last tick before the flag was set.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = ejercicioName;
                    ttsManager.initQueue(textoSpeak);
                }
                progressBar.setProgress(0);
                // Moves to M2 with no transition animation; finishAffinity also closes activities
                // below this one in the task, so back from M2 does not return here.
                Intent terminar = new Intent(P2.this, M2.class);
                startActivity(terminar);
                P2.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        //        =================================================================================

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
//                ========================
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
//        =================================================================================

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer starts from timeRemaining and the old one is canceled first so two
                // timers never tick together; pressing while already running restarts from the
                // last recorded tick.
                long duracion = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer; progress still divides by the
                // full duration, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(duracion, 100) {

                    public void onTick(long millisUntilFinished2) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished2 / 1000));
                            int progress = (int) (millisUntilFinished2 / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished2;
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoSpeak = ejercicioName;
                            ttsManager.initQueue(textoSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent terminar = new Intent(P2.this, M2.class);
                        startActivity(terminar);
                        P2.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
//        =================================================================================

        //        =================================================================================
        ImageView esperar = findViewById(R.id.pausa);
        esperar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag is set; the timer cancels on its next tick and timeRemaining keeps
                // the last value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoSpeak);
                }
            }
        });

//        =================================================================================

        ImageView menos1 = findViewById(R.id.left);
        menos1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops on its next tick and never updates
                // views after this step leaves.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = ejercicio0Name;
                    ttsManager.initQueue(textoSpeak);
                }
                // Goes back to M1; finish closes only this activity, unlike the finishAffinity
                // used when the countdown ends.
                Intent anterior = new Intent(P2.this, M1.class);
                startActivity(anterior);
                P2.this.overridePendingTransition(0, 0);
                finish();
            }
        });

//        =================================================================================

        ImageView mas1 = findViewById(R.id.right);
        mas1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = ejercicioName;
                    ttsManager.initQueue(textoSpeak);
                }
                // Skips ahead to M2 without waiting for the countdown, speaking this step's name
                // as onFinish does.
                Intent siguiente = new Intent(P2.this, M2.class);
                startActivity(siguiente);
                P2.this.overridePendingTransition(0, 0);
                finish();
            }
        });

//        =================================================================================

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        // Reloading after each close gives a later show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

//    =================================================================================


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which rebuilds the timer from timeRemaining, restarts
            // the GIF and speaks the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume here; the timer is canceled
        // directly rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the leave dialog and pauses, like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//    =================================================================================

    // AD request
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthlyId flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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



//    =================================================================================

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Guards against a layout without the banner view; the banner is paused even when hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
