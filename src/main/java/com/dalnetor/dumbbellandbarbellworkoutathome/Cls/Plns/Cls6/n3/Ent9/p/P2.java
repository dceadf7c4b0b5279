/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets
 * and a 50-second countdown with a progress bar, then opens M2 when the countdown ends. Two shared
 * flags, isPaused and isCanceled, tie the parts together: the pause, info, share, close and back
 * actions set them, and each timer tick checks them and cancels its own timer, which leaves
 * timeRemaining at the last value reached. The continue button builds a fresh timer from
 * timeRemaining, and onStop and onStart use that same path to pause and resume when the screen is
 * hidden and shown. Subscription flags stored in preferences decide whether banner and
 * interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.Clase6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.DialogInfoClases6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Timer
    private TextView textView;
    /**
     * Countdown length in seconds and also the base of the progress divisor, so the bar always
     * starts near 100 whatever this value is.
     */
    private int duration;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;


    private SharedPreferences sharedPref;

    /**
     * Name spoken aloud when the left arrow opens M1.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Sent as the "video" extra to DetailActCls, along with the title, description and GIF file
     * name.
     */
    String ejercicioVideo;


    //Prefs

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the subscription getter and setter below read and write
        // this PREF_FILE store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE= "MyPrfDB";




    //Timer
    private boolean isPaused = false;
    /**
     * isPaused halts the countdown at its next tick. isCanceled marks that the user left this
     * exercise. Ticks check both flags, and onStop checks both before it decides to resume later.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated on every active tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //DialogInfoClases6Nivel3Entreno9

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog freezes the GIF and sets isPaused, so the timer's next tick
        // cancels it; only the continue button restarts the countdown.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(P2.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, loaded below and also passed to DetailActCls.
        ejercicioGif ="z15.gif";

        ejercicioVideo ="SzlE8B9SV6U";

        ImageView ejer1 = findViewById(R.id.ejer11);
        // All five ejer image views are hidden on this screen.
        ejer1.setVisibility(View.GONE);

        ImageView ejer2 =findViewById(R.id.ejer12);
        ejer2.setVisibility(View.GONE);

        ImageView ejer3 =findViewById(R.id.ejer13);
        ejer3.setVisibility(View.GONE);

        ImageView ejer4 =findViewById(R.id.ejer14);
        ejer4.setVisibility(View.GONE);

        ImageView ejer5 =findViewById(R.id.ejer15);
        ejer5.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes0;
        try {
            InputStream inputStream0 = getAssets().open(ejercicioGif);
            // Reads the whole asset into a byte array, which is the form GifImageView.setBytes
            // takes.
            bytes0 = IOUtils.toByteArray(inputStream0);
            gifImageView.setBytes(bytes0);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the screen simply shows no animation
        }

        ImageView ejercicioicon =findViewById(R.id.ejer2);
        ejercicioicon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo while keeping its shape.
        ejercicioicon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img =findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // These copies of the fields are captured by the info click listener and sent as intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent det = new Intent( P2.this, DetailActCls.class);
                det.putExtra( "titulo",titu );
                det.putExtra( "desc",des );
                det.putExtra( "gif",gif );
                det.putExtra( "video",video );
                startActivity(det);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome: when it is true the banner is hidden whatever
        // the other two keys hold, and when it is false the banner is loaded without reading the
        // biyearly or yearly keys.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView preparate =findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate); //Preparate
        // Default shared preferences hold the "pito" and "voz" switches, separate from the
        // PREF_FILE store.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationPausa = "50";
        // Example: "50" parses to 50, which gives a 50 000 ms countdown ticking every 100 ms.
        duration = Integer.parseInt(durationPausa);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // text to speech, pronounce words
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        Integer seconds = duration;
        // seconds is unboxed for an int multiplication, 50 000 here, and the 100 ms interval keeps
        // the label and bar updating smoothly.
        countDownTimer = new CountDownTimer((seconds * 1000), 100) {
            @Override
            public void onTick(long l) {
                // Pausing never stops the timer directly. The next tick sees a flag and cancels
                // the timer, so timeRemaining keeps the last value reached while running.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so l = 49 900 shows 49.
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 50 the divisor is 500, so l = 50 000 gives 100 and l = 25 000
                    // gives 50; the value runs from 100 down toward 0.
                    final int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound switches default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }

                progressBar.setProgress(0);

                Intent detail = new Intent( P2.this,
                        M2.class);
                startActivity(detail);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task, so back from
                // M2 does not return here.
                finishAffinity();
            }
        }.start();

        //Botones

        ImageView atrasCerrar = findViewById(R.id.buttonClose);
        atrasCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The close dialog and the back press both pause. The dialog's continue button
                // only dismisses it, so the countdown stays paused until the screen's continue
                // button is pressed.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown before opening the system chooser for a plain-text
                // message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When voice is on, resuming first speaks the continue phrase.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the field points at its replacement.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but counts from
                // timeRemaining; a pause at 30 200 ms resumes at 30 200 ms with the bar at 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            final int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
                        }

                        progressBar.setProgress(0);

                        Intent detail = new Intent( P2.this,
                                M2.class);
                        startActivity(detail);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        }); //weiter end

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag and the animation change here; the timer cancels itself on its
                // next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String parar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(parar);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // With both flags set, the running timer cancels itself on its next tick instead
                // of updating this screen's views.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise of M1, the screen being opened.
                    String eje = ejercicio0Name ;
                    ttsManager.initQueue(eje);
                }

                Intent detail = new Intent( P2.this,
                        M1.class);
                startActivity(detail);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this screen closes.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken name is ejercicioName, the same title shown on this screen.
                    String ejercicioNextName = ejercicioName;
                    ttsManager.initQueue(ejercicioNextName);
                }

                Intent detail = new Intent( P2.this,
                        M2.class);
                startActivity(detail);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ////Intersticial Ad----------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad after each close keeps one ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {


                requestNewInterstitial();

            }
        });

        // The first interstitial is requested at creation so it can be shown when the user exits
        // through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it also speaks the continue
            // phrase and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is flagged for resume; one the user paused
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted to show the close dialog instead of leaving the screen.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //-------------Interstitial Ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Bottom banner
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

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

    /**
     * Builds and shows a dialog in its constructor; callers create it only for that effect and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets a back press or a tap outside dismiss it, with the same result as
            // the close icon and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The task is cleared before Clase6Nivel3Entreno9 is started, so that screen
                    // becomes the new root.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class);
                    startActivity(intent);

                    // Follows the same monthly-key rule as the banner: the interstitial is shown
                    // only when the monthly key is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as canceled, so any tick arriving after this cancels the
                    // timer.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // ads life cycle
    public void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view; the same guard appears in
        // onPause and onDestroy.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
