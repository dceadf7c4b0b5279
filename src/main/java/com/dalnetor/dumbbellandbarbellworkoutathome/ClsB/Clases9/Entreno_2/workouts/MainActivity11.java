/*
 * Runs one timed exercise screen: a 35-second countdown drives a seconds label and a progress bar
 * while an animated GIF of the exercise plays, and at zero the screen plays a whistle, speaks a
 * cue and hands off to a pause screen. The click handlers set the shared isPaused and isCanceled
 * flags, and each countdown checks them on every tick and cancels itself, so flags set from
 * anywhere stop the timer within one tick. The continue button rebuilds the timer from
 * timeRemaining, the last value a tick saw. onStop and onStart use the same button to pause and
 * resume around the activity leaving and returning to view. Ads are shown unless a subscription
 * flag is stored in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are set, and used by them for
     * every spoken cue.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private TextView textView;
    private int duration;
    /**
     * Checked on every tick; once set, the running countdown cancels itself, and only the continue
     * button clears it again.
     */
    private boolean isPaused;
    /**
     * Marks that this screen is being left (previous, next or exit), so onStop does not arrange a
     * resume.
     */
    private boolean isCanceled;

    /**
     * Milliseconds left as of the last tick that ran, with 100 ms between ticks; the continue
     * button starts its new timer from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so returning after a manual pause
     * does not restart the timer.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preference file that holds the subscription flags; the voice and whistle settings
     * come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item that was never saved reads as false, so no ad is hidden until a flag has been
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(String strItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strItem, false);
    }

    public void saveSubscribeItemValueToPref(String strItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strItem, value);
        // commit writes synchronously, so the flag can be read back right after this returns.
        editor.commit();
    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Clase 9

        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";
        ejercicioNext = getResources().getString(R.string.barra_m2_17);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF asset is read fully into memory and handed to the view as bytes.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The exercise is shown without its animation
        }

        // Final copies so the anonymous listeners below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting only isPaused lets the countdown stop on its next tick; because it is
                // then paused, onStop will not mark it for resume, so the user must press continue
                // after returning.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Exercise length in seconds; the tick handlers also scale the progress bar by it.
            duration = Integer.parseInt("35");

        //explanation descripcion

        ImageView descripcion = findViewById(R.id.buttonInfoClases);
        descripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded; the nested checks for the
        // other flags only hide it again.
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



        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remainder; a zero remainder, before any tick
                // has run, makes the countdown end at once and go to the pause screen.
                countDownTimer = new CountDownTimer(timeRemaining,100){

                    @Override
                    public void onTick(long l) {
                        if(isPaused||isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Maps the time left to 0–100: with duration 35, l = 35000 gives 35000
                            // / 350 = 100 and l = 17500 gives 50.
                            int percentage = (int) (l / (duration* 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = l;

                        }
                    }



                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // Voice cues default to on when the "voz" setting was never stored.
                if(sharedPref.getBoolean("voz", true)) {
                        String cont = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(cont);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cont);
                }
                // The timer stops on its next tick and keeps its last timeRemaining for the
                // continue button.
                isPaused = true;

            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that neither the old timer nor onStop can continue or
                // resume the countdown once this screen is left.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the pause prompt joined to this exercise's name, with no
                    // separator added here.
                    String text2 = cont+ejercicio;
                    ttsManager.initQueue(text2);
                }

                Intent pause6 = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(pause6);
                // Turns off the transition animation so the switch to the pause screen looks
                // instant; finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String text2 = cont+next;
                    ttsManager.initQueue(text2);
                }

                Intent pause7 = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(pause7);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the countdown is only
                // paused here, and choosing to stay does not restart it.
                new DialogCerrarRutina(MainActivity11.this);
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

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite end as the percentage falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms, and ticks come every 100 ms.
        long millisInFuture = duration*1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long l) {
                if(isPaused||isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int percentage = (int) (l / (duration* 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The listener below requests a new ad each time one is closed, so the next show call has
        // a fresh ad once it loads.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }

        });

        // First load, so an ad can be ready by the time the user exits through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows the visible lifecycle, and so does a running countdown: onStop
        // pauses it and this resumes it.
        gifImageView.startAnimation();

        // The flag is cleared before the click so that a second onStart cannot resume the same
        // countdown twice; the click restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; an already paused or canceled
        // one is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // open.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches zero; it always moves on to the pause screen and closes
     * this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle, like the voice cue, defaults to on when the setting was never stored.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String text2 = text+next;
            ttsManager.initQueue(text2);

        }

        Intent pause=new Intent(MainActivity11.this, Pause_12.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that also names the test device, then starts loading the banner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers the case where the
        // layout has no banner view.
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

        // Each call builds a fresh request and starts a new load into the same interstitial
        // object.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //explanation exit

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the exit dialog all at once; callers create it only for this
         * side effect and keep no reference.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog's own layout draw the visible shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes back to the routine screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));

                    // An interstitial is shown only when the monthly flag is false; the nested
                    // checks for the other flags do nothing further.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the screen canceled stops the paused countdown for good and keeps
                    // onStop from arranging a resume while finish runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the countdown paused; the user restarts it with the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
