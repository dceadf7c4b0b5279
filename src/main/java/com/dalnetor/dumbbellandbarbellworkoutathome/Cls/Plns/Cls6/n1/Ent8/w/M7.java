/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, then counts down 25 seconds with 100 ms ticks that update a
 * seconds label and a progress bar. When the count ends it plays an optional whistle and spoken
 * cue and opens P15. The pause, resume, previous and next buttons share the isPaused, isCanceled
 * and timeRemaining fields: a running timer cancels itself on its next tick once either flag is
 * set, and resuming builds a new timer from the last recorded remaining time. onStop and onStart
 * use resumeOnStart to halt the countdown while the screen is hidden and restart it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity{

    private GifImageView gifImageView;
    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private android.content.SharedPreferences SharedPref;
    /**
     * Subscription flags live in this private preferences file, kept apart from the default
     * preferences in SharedPref that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private android.content.SharedPreferences gSharedPref() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private android.content.SharedPreferences.Editor eSharedPref() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return gSharedPref().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean val){

        eSharedPref().putBoolean(key, val).commit();
    }

    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * While true, any running timer cancels itself on its next tick. Only the continuar handler
     * sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit dialog, so a timer still ticking
     * cannot update views or fire onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. The continuar handler starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts only a countdown that
     * the system stopped, not one the user paused.
     */
    private boolean resumeOnStart = false;

    //Basics
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The tick divides milliseconds by duration * 10 to get a 0–100
     * progress value: 25000 / 250 = 100 at the start and 12500 / 250 = 50 halfway.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the info dialog. The timer stops on its next tick and
                // stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused=true;

                DialogInfoClases6Nivel1Entreno8 dialog = new DialogInfoClases6Nivel1Entreno8(M7.this);
            }
        });

        //Basic
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        ejercicioNext = getResources().getString(R.string.z37);

        //Basic
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //Detalle
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets the title, description, GIF asset name and video id under
                // these four extra keys. The countdown is paused first.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides the other exercise icons so only ejer7 stays visible on this screen.
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer9);
        ejer1.setVisibility(View.GONE);

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer10);
        ejer2.setVisibility(View.GONE);

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer11);
        ejer3.setVisibility(View.GONE);

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer12);
        ejer4.setVisibility(View.GONE);

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer13);
        ejer5.setVisibility(View.GONE);

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer14);
        ejer6.setVisibility(View.GONE);

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer15);
        ejer7.setVisibility(View.GONE);

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) toggles. Every
        // read here defaults them to true.
        SharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 25, so the first timer runs 25 * 1000 = 25000 ms.
        String dauer1 = "25";
        duration = Integer.parseInt(dauer1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true. The nested biyearly and yearly
        // checks only set GONE again, so with monthly false the banner loads whatever the other
        // two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick instead of the full duration. The old timer
                // is cancelled first.
                long duracion1 = timeRemaining;

                // The flags were just cleared. An old timer that has not ticked since the pause
                // would otherwise keep running next to the new one, and both would update the
                // label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion1, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Cancelling inside onTick stops later ticks and onFinish, so a paused or
                        // cancelled run never reaches onCountdownFinish.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 24950 ms shows "24".
                            textView.setText("" + millisUntilFinished / 1000);
                            // The same 0–100 scale as the first timer. After a resume the bar
                            // carries on from where it stopped because the scale is based on the
                            // full duration.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // ttsManager is assigned later in onCreate, but this listener runs only on a
                // click, which comes after onCreate has returned.
                if (SharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                gifImageView.stopAnimation();

                if (SharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Setting both flags stops the running timer on its next tick and keeps onStart
                // from resuming it, because onStop then sees the run as not active.
                isPaused = true;
                isCanceled = true;

                if (SharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String voice2 = ejercicioName;

                    // Speaks the pause string followed by this exercise's own name, then opens P7
                    // with no transition and finishes this screen.
                    ttsManager.initQueue(voz + voice2);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;

                if (SharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String voice2 = ejercicioNext;
                    // Speaks the next exercise's name, then opens P15, the same screen
                    // onCountdownFinish opens.
                    ttsManager.initQueue(voz + voice2);
                }
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Shows the exit confirmation and pauses the animation and countdown behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created here so the voice cues in the click handlers and onCountdownFinish have an
        // initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int dauer2 = duration * 1000;

        // The initial run covers the full duration. Later runs come from the continuar handler.
        countDownTimer = new CountDownTimer(dauer2, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built with the ad unit id from resources. The listener below loads a new ad after each
        // close so another one is ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        //Interstitial Ad
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler: it clears the flags, starts a timer from timeRemaining
            // and speaks the resume cue if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled by the user is left alone, so it stays paused
        // after the screen returns. A running one is cancelled at once instead of waiting for its
        // next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit confirmation and pauses, like the
        // close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);

        if(SharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (SharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String voice2 = ejercicioNext;
            ttsManager.initQueue(voz + voice2);
        }

        // Moves on to P15 with no transition and finishes this screen, so back does not return to
        // a completed exercise.
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //BottomBanner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's behaviour depends only on loadAd above.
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

        // Forwards the activity lifecycle to the banner so it pauses, resumes and is released
        // along with the screen.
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

    //Interstitial Ad

    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Non-static inner class, so its handlers can call this activity's finishAffinity,
     * startActivity and subscription lookup and set isCanceled. The constructor builds and shows
     * the dialog, and the created object is not kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing through back, a touch outside, the close icon or buttonContinuar leaves
            // the countdown paused; it resumes only through continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities and starts Clase6Nivel1Entreno8 in their
                    // place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // biyearly and yearly checks lead to an empty block and change nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    } else{
                        mInterstitialAd.show();
                    }

                    // Marks the run as cancelled so a timer still ticking before the activity is
                    // destroyed stops instead of opening P15.
                    isCanceled = true;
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
}
