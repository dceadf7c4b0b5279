/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF, then counts 30
 * seconds down in a text view and a progress bar. When the count ends it whistles and speaks (each
 * only if its preference allows), opens M2 and finishes this task's activities. The timer
 * callbacks and the click handlers share isPaused, isCanceled and timeRemaining. A handler only
 * sets the flags, and the running timer cancels itself on its next tick. The continue button
 * builds a new timer from the saved remainder. onStop and onStart pause and later resume the count
 * through resumeOnStart. The banner and interstitial ads are shown only while the monthlyId
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Default shared preferences, read at click and finish time for the "pito" (whistle) and "voz"
     * (speech) switches; a missing key reads as true.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate; also the divisor base for the progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes only a timer that the app,
     * not the user, stopped.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; subscription flags live in the "MyPrfDB" file, not in the default
     * preferences used for the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * A product id that was never saved reads as false, so a fresh install counts as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String in_app_product_id) {
        return getPreferenceObject().getBoolean(in_app_product_id, false);
    }
    public void saveSubscribeItemValueToPref(String in_app_product_id,boolean value) {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(in_app_product_id , value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_21);
        ejercicioName = getResources().getString(R.string.est_41);
        ejercicioDesc = getResources().getString(R.string.Desc_est_41);
        ejercicioGif = "est_41.gif";
        ejercicioVideo = "sp28oU5Iiac";

        // The shared layout holds more exercise image views than this screen uses; the eight from
        // ejer8 to ejer15 are hidden here.
        ejer8 = (ImageView)findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView txtTitulo = (TextView)findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before playback; if opening it throws
        // IOException, the view is left without an animation and the screen still runs.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){ }

        ImageView ejer2 = (ImageView)findViewById(R.id.ejer2);

        ejer2.setImageResource(R.drawable.ic_ejercicios);
        int colorToUse = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer2.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);

        ImageView ejercicioImage = (ImageView)findViewById(R.id.image);

        ejercicioImage.setImageResource(R.drawable.est_clases_11);

        // Final copies fix the values as they are in onCreate for the anonymous info listener.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel on its next tick, so the count
                // is frozen while the detail screen is open until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /** Init MMobile Adds  */
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is true the banner stays hidden whatever
        // the other two flags hold, and when it is false setUpBottomBanner loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }
        //fin MANIPULACION MOBILE ADS

        TextView p = (TextView)findViewById(R.id.textPausa);
        p.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 30 seconds, giving millisInFuture = 30000 with a tick every 100 ms.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is queued through this manager by the finish, continue, pause, previous and next
        // paths, each gated by the "voz" preference.
        ttsManager.init(this);

        long millisInFuture = (duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause or navigation flips these flags and the next tick, at most 100 ms later,
                // cancels the timer, which also keeps onFinish from opening M2 a second time.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds: 29950 ms left shows 29, and the last
                    // second shows 0.
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // Progress is milliseconds / (duration*10), here / 300: 30000 gives 100, 15000
                    // gives 50, 299 gives 0.
                    int progres = ((int) (millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progres);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz",true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                // finishAffinity runs after starting M2, so the activities beneath this one in the
                // task close and M2 is left alone.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();

        ImageView b = (ImageView)findViewById(R.id.buttonClose);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //DIALOG CERRAR RUTINA
                new DialogCerrarRutina(P2.this);
                // Opening the exit dialog pauses the count; dismissing the dialog with its close
                // or continue buttons does not restart it.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        b = (ImageView)findViewById(R.id.buttonShare);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //AYUDA A COMPARTIR
                gifImageView.stopAnimation();

                isPaused = true;
                // The chooser lets the user pick any app that accepts plain text; the count stays
                // paused afterward.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        b = (ImageView)findViewById(R.id.continuar);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //AYUDA PLAY PLAY
                if(sharedPref.getBoolean("voz",true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared first, or the new timer would cancel itself on its
                // first tick.
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and builds a fresh one from the saved
                // remainder.
                long millisInFuture = timeRemaining;
                // Cancelling the old timer avoids two timers ticking at once when continue is
                // pressed while the count is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer mirrors the first one exactly, including progress based on the full
                // duration, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(millisInFuture,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            int progres = ((int) (millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        b = (ImageView)findViewById(R.id.pausa);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //AYUDA PAUSA
                gifImageView.stopAnimation();

                // Only the flag is set; the timer notices on its next tick, and timeRemaining
                // keeps the value from the last running tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //ANTERIOR
        b = (ImageView)findViewById(R.id.left);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set as well as isPaused, so the old timer stops on its next tick
                // while M1 is starting.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    // The name spoken is ejercicio0Name from string est_21, not this screen's
                    // exercise name.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE
        b = (ImageView)findViewById(R.id.right);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Same target as a natural finish, but finish() closes only this activity instead
                // of calling finishAffinity.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //-----INICIO ADMOB----
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The interstitial is loaded once here and again after each close through onAdClosed, so a
        // loaded ad is ready for the next exit.
        if(!mInterstitialAd.isLoaded()){
        }
        //FUNCION DESPUES DE CERRAR ANUNCIO
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //-----FIN ADMOB------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; the count itself is resumed only when
        // resumeOnStart is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated click on continue reuses its restart logic, including the spoken resume
            // cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A count that the user had already paused or canceled is left alone, so returning to the
        // app keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on the next tick, so it cannot reach
            // onFinish and open M2 while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; creating an instance is
     * all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it just as the close button does,
            // leaving the count paused.
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // C12Act is started before the ad is shown and before finish(), and isCanceled
                    // is set so the paused timer can never resume its ticks.
                    startActivity(new Intent(getApplicationContext(), C12Act.class));

                    // Mirrors the banner rule: only a false monthlyId flag leads to showing the
                    // interstitial, and the inner checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else{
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

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
            new DialogCerrarRutina(P2.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //------INICIO ADMOB------
    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // The request is built with DEVICE_ID added as a test device, and a fresh request is built
        // for each load.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /** Banner Ads  */
    private AdView mBottomBanner;

    /**
     * Called only from onCreate when the monthlyId flag is false; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner(){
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, which always runs before these lifecycle calls; each
        // call forwards the activity's state to the banner so it pauses, resumes and is torn down
        // with the screen.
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
}
