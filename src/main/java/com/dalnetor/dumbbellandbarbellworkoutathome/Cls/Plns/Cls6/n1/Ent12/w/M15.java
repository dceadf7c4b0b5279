/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from the app
 * assets and a 35-second countdown that updates a text timer and a progress bar, and when time is
 * up it speaks an end cue and may play a whistle. Pause, info, close, share and back actions stop
 * the GIF and set isPaused, which makes the running timer cancel itself on its next tick. The
 * continue button then builds a new timer from timeRemaining, the value the last unpaused tick
 * saved. Voice and whistle cues follow the "voz" and "pito" flags in the default preferences,
 * while subscription flags in a separate preference file decide whether the banner loads and
 * whether an interstitial shows on leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, close, share and back actions; each timer checks it, together with
     * isCanceled, on every tick and cancels itself when either is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise through the left arrow or the exit button of the close
     * dialog; only the continue button clears it.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 35 in onCreate; both timers divide remaining milliseconds
     * by duration × 10 to get a 0–100 progress value.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    /**
     * Added to every banner and interstitial request as a test device, so that device receives
     * test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in the PREF_FILE store, apart from the default preferences that hold
     * the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A flag that was never saved reads as false, so the user counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref (String item_id) {
        return getPreferenceObject().getBoolean(item_id,false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this call returns.
     */
    public void saveSubscribeItemValueToPref (String item_id, boolean value) {
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }

    /**
     * Milliseconds left as of the last tick that ran while neither paused nor cancelled; the
     * continue button starts its new timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //mantiene vertical
        // set activity layout
        setContentView(R.layout.activity_clase_ejercicio);

        //**********************************
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the info dialog opens makes the running timer cancel itself, so
                // time does not run while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases6Nivel1Entreno12 cdd=new DialogInfoClases6Nivel1Entreno12(M15.this);
            }
        });
        //**********************************
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset file name, read below into the GifImageView and also passed to the detail screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        //**********************************
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // view object found by id
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // try to open gif file from assets folder
        try {
            // sets gif image to InputStream from assets file
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // The view takes a byte array, so the whole asset is read into memory first. If the
            // open fails, the exception is swallowed and the screen runs without animation while
            // the countdown still starts.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // bundle data için
        final String titulo2Send = ejercicioName;
        final String desc2Send = ejercicioDesc;
        final String gif2Send = ejercicioGif;
        final String video2Send = ejercicioVideo;

        // The info panel pauses the exercise and opens the detail screen with the name,
        // description, GIF asset name and video value as extras under the keys titulo, desc, gif
        // and video.
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent DetailActCls = new Intent(M15.this, DetailActCls.class);
                DetailActCls.putExtra("titulo", titulo2Send);
                DetailActCls.putExtra("desc", desc2Send);
                DetailActCls.putExtra("gif", gif2Send);
                DetailActCls.putExtra("video", video2Send);
                M15.this.startActivity(DetailActCls);
            }
        });

        //ICONO SENAL
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        // Default preferences hold the "voz" and "pito" switches read by the handlers and
        // onCountdownFinish; both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of this exercise in seconds, so the first timer runs 35 × 1000 = 35000 ms.
        int act = Integer.parseInt("35");
        duration = act;

        //BANNER ADMOB//BANNER ADMOB//BANNER ADMOB

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //ocultar si tiene el pack
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides the outcome. When it is true, the banner is hidden
            // whatever the biyearly and yearly flags hold; when it is false, a banner request is
            // made.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }}
        }
        else {
            setUpBottomBanner();
        }
        //ADD.....................................................

        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume GIF animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Resume countdown
                // Resumes from the value the earlier timer saved on its last tick. That timer
                // is cancelled here before the new one starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved remaining time. For example, a tick at 20000
                // ms shows 20 and sets progress 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled state stops this timer from inside its own tick.
                        // That leaves timeRemaining at the last recorded value, which the next
                        // resume starts from.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel countdown
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Countdown finished
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The resume cue is spoken only when the voice switch is on, which it is by
                // default.
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);

                }
            }
        });
        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // The running timer sees this flag on its next tick and cancels itself there, so
                // the displayed time freezes at its last value.
                isPaused = true;
            }
        });

        //izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick once
                // this screen is being left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.pausa);
                    String t = ejercicioName;
                    // The pause string and the exercise name are joined with no separator before
                    // being queued as one utterance.
                    ttsManager.initQueue(s+t);

                }
                Intent p;
                p = new Intent(M15.this, P15.class);
                startActivity(p);
                // Passing 0 for both animations switches to P15 with no transition, and finish()
                // takes this screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //DERECHA OCULTAa
        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen offers no forward step, so the right arrow is hidden.
        right.setVisibility(View.GONE);

        //cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation through the dialog instead of leaving at once, and
                // the exercise is paused meanwhile.
                final DialogCerrarRutina cdd=new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //shared
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store page as plain text through the system chooser, after
                // pausing the exercise.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Find progress bar view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        // Find text view
        textView = (TextView) findViewById(R.id.timer);
        // init text to speech
        ttsManager = new TTSManager();
        // The TTS manager is created only here, after the listeners above are attached; the
        // handlers reach it only when tapped.
        ttsManager.init(this);
        // Set initial countdown time to duration in milliseconds
        long initialTime = duration * 1000;
        // Start countdown
        countDownTimer = new CountDownTimer(initialTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel countdown
                    cancel();
                }
            }
            public void onFinish() {
                // Countdown finished
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        //ADD FULL//ADD FULL//ADD FULL//ADD FULL//ADD FULL//ADD FULL//ADD FULL

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested so that an ad may be ready
        // for a later show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        //ADD FULL//ADD FULL//ADD FULL//ADD FULL//ADD FULL//ADD FULL//ADD FULL
    }//CLOASE ONCREATE

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again; isPaused is not changed
        // here, so the countdown is left as it was.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the close dialog and pauses the exercise.
        final DialogCerrarRutina cdd=new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called from the onFinish of either timer. It zeroes the bar, shows and speaks the end text,
     * stops the GIF, and plays the whistle when the "pito" switch is on, which it is by default.
     */
    private void onCountdownFinish(){
        // Set progress to 0
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String s = getResources().getString(R.string.end);
            ttsManager.initQueue(s);
        }


    }
    //BANNER ADMOB
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps later ticks from touching the views of a destroyed
        // activity.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();    }
    //ADD full

    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //mensaje
    private class DialogCerrarRutina{

        /**
         * The dialog is built and shown inside the constructor, so callers only create the
         * instance. Because it is cancelable, back dismisses it just as the close icon does.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the exercise paused; the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity finishes this activity and the ones below it in the task
                    // before the routine screen is started, so back from that screen does not
                    // return here.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // when that flag is false, whatever the other two flags hold.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }}
                    }
                    else {
                        // INTERSTITIA
                        mInterstitialAd.show();
                    }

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
