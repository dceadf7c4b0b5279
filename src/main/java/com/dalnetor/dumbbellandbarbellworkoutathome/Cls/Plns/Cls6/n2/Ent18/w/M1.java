/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and a looping
 * animation, counts down a fixed period with a seconds label and a reversed progress bar, and then
 * hands over to the next screen, P2. The flags isPaused and isCanceled are set by the buttons,
 * onStop and onBackPressed. A running timer checks these flags on each tick and cancels itself
 * when either is set, which leaves timeRemaining at the last live value. Resuming builds a new
 * timer from timeRemaining, either from the continue button or from onStart after onStop stopped a
 * running count. Subscription flags in a private preference file decide whether the banner ad
 * loads and whether leaving shows an interstitial, and default preferences switch the voice
 * prompts and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1  extends AppCompatActivity {

    /**
     * Countdown length in seconds, set once in onCreate; it also scales the progress bar value on
     * every tick.
     */
    private  int duration;
    private  SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Either flag makes the next tick of the current timer cancel it; only the continue button
     * clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so that onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode, so the subscription flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag keyed by product SKU; a SKU never saved reads as false, which
     * keeps ads on.
     */
    public boolean getSubscribeItemValueFromPref(String productSku) {

        return getPreferenceObject().getBoolean(productSku, false);
    }

    public void saveSubscribeItemValueToPref(String productSku, boolean value) {
        // commit writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(productSku, value).commit();
    }


    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon freezes the animation and the count before the class info dialog opens.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(M1.this);
            }
        });

         ejercicioName = getResources().getString(R.string.z78);
         ejercicioDesc = getResources().getString(R.string.Desc_z78);
         ejercicioGif = "z78.gif";
         ejercicioVideo = "P4JLDGwpY1w";
         ejercicioNext = getResources().getString(R.string.z39);
        ImageView portada = findViewById(R.id.image);
        portada.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory, then handed to the view; on IOException the
            // view gets no bytes and shows nothing.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { }

        // Final copies let the click listener below capture the values for the detail screen.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF file name and video id as
                // extras; the countdown stays paused until continue is pressed.
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        // The default preferences hold the voice prompt and whistle switches, both treated as on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer runs 35000 ms.
        duration =  Integer.parseInt("35");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when true the banner is hidden, and the
        // biyearly and yearly checks only repeat the same GONE; otherwise an ad is loaded.
        if (getSubscribeItemValueFromPref((SubsActivity.monthlyId))) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref((SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref((SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resumes by cancelling the paused timer and starting a fresh one from
                // timeRemaining, the last value a live tick stored.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms with the same body as the first timer, so a resumed count
                // updates the label, bar and timeRemaining in the same way.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume prompt is queued only when the voice switch is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausar);

                }
                // The tick that follows cancels the timer, so the label and bar freeze at their
                // last values.
                isPaused = true;
            }
        });

        ImageView salir = findViewById(R.id.left);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The exit dialog opens first; isCanceled also stops the count, and only continue
                // restarts it.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            // Both flags stop the current timer on its next tick, so it does not reach onFinish
            // after the jump to P2; this screen is not finished here.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String sn_siguiente = getResources().getString(R.string.pausa) + ejercicioNext;
                ttsManager.initQueue(sn_siguiente);
            }
            Intent i = new Intent(M1.this, P2.class);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike the left arrow this sets only isPaused, but the timer cancels itself just
                // the same.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Start CountDownTimer
        progressBar =  findViewById(R.id.progressBar);
        // Rotating by 180 makes the bar empty from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id. timer);

        // TTS initiate

        ttsManager = new TTSManager();
        ttsManager.init(M1.this);


        // With duration 35 this is 35000 ms.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 34999 ms displays as 34.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration times 10 maps the remaining time onto 100 down to 0:
                    // with 35 s the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is built and loaded here so that it is ready when the exit dialog's
        // leave button calls show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a fresh ad once one closes, so a later show has one available.
                requestNewInterstitial();
            }


        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, the first one included; the count resumes only when resumeOnStart
        // was set by onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so that a resume restarts the timer and speaks
            // the prompt in the same way as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running count; a count the user paused or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the exit dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick may land above zero, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // The voice prompt joins the pause string and the next exercise's name.
            String sn_siguiente = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(sn_siguiente);
        }
        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing takes this screen off the back stack once the next one has started.
        finish();
    }
    private void setUpBottomBanner(){
        // Each request is tagged with the DEVICE_ID test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // mBottomBanner is checked for null because these callbacks also run when a banner is
        // hidden but still present.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    /**
     * Here is an inner class for Dialog Box for exiting current workout
     */
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Allow user to go back and remove dialog box
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing only dismisses, so the countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Leaving goes back to the class screen for this workout, and the interstitial
                    // is shown only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                    if (getSubscribeItemValueFromPref((SubsActivity.monthlyId))) {
                        if (getSubscribeItemValueFromPref((SubsActivity.biyearlyId))) {
                            getSubscribeItemValueFromPref((SubsActivity.yearlyId));
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // Stops the countdown on its next tick; then the dialog is dismissed and this
                    // screen finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Simply dismiss dialog box
                    dialog.dismiss();
                }
            });
            // Show dialog box
            dialog.show();
        }
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads into the single mInterstitialAd instance; it is called once from onCreate and
        // again after each close.
        mInterstitialAd.loadAd(adRequest);
    }

}
