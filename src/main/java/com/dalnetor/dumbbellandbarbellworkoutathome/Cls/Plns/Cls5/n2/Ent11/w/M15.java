/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets and a
 * 40-second countdown that starts as soon as the screen is created. The controls share the
 * isPaused and isCanceled flags, which the running timer checks on each tick to stop itself.
 * timeRemaining carries the last tick's value so that continue can build a new timer from it. When
 * time runs out, a whistle and a spoken end message follow, each gated by a preference.
 * Subscription flags in a private preference file decide whether ads load and show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity{

    /**
     * Passed as the test-device id to each ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    /**
     * Created near the end of onCreate; the click listeners that use it only run after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * isPaused is set by every control that interrupts or leaves the exercise, and isCanceled also
     * marks that the screen is being left; only the continue button clears them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Exercise length in seconds, set to 40 in onCreate; it scales both the first timer and the
     * progress calculation.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that updated the display; continue rebuilds the timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preference file holding the subscription flags, separate from the
     * default preferences that hold the voice and whistle settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject(){

        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SKU){

        SharedPreferences pref = getPreferenceObject();
        // Returns false for any SKU never saved, so an unknown subscription counts as not
        // subscribed.
        return pref.getBoolean(SKU, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean val){

        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit() writes synchronously and its success result is discarded.
        prefEditor.putBoolean(sku, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before handing the activity to the info
                // dialog class; the created object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno11 DialogInfoClases = new DialogInfoClases5Nivel2Entreno11(M15.this);
            }
        });

        TextView title = findViewById(R.id.titulo);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        title.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the exception is
            // swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                // Opens the detail screen with the title, description, GIF asset name and video
                // id; the countdown stays paused until continue is pressed.
                Intent myIntent = new Intent(M15.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        ImageView imageViewIconEjerc = findViewById(R.id.ejer15);
        imageViewIconEjerc.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer below runs for duration * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true, and an ad is requested
        // into it when that flag is false; the nested checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView button1 = findViewById(R.id.continuar);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so two timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded remaining time with a 100 ms tick. Example:
                // paused with 23500 ms left, the next tick shows about 23 and progress 23500 / 400
                // = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Pausing relies on this check: the timer runs until its next tick and
                        // then cancels itself, leaving timeRemaining at the previous tick's value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds onto 0 to 100: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on by default; only a stored false for voz silences them.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView button2 = findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only sets the flag; the timer stops itself on its next tick.
                isPaused = true;

            }
        });

        ImageView button3 = findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself; the spoken prompt
                // joins the pause text and the exercise name with no separator.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercName = ejercicioName;
                    ttsManager.initQueue(pausa + ejercName);
                }
                // Opens P15 with no transition animation and finishes this screen so it does not
                // stay on the back stack.
                Intent goPreviusEjer = new Intent(M15.this, P15.class);
                startActivity(goPreviusEjer);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button4 = findViewById(R.id.right);
        // Hidden, so this screen offers no forward navigation.
        button4.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina builds and shows the confirmation dialog while the
                // countdown is paused behind it.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, started right away: 40000 ms with a 100 ms tick and the same tick logic
        // as the continue timer. Example: at 39999 ms the text shows 39 because of integer
        // division.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a fresh ad after each close so a later show has one loaded.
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
        // Restarts the GIF every time the screen becomes visible, regardless of isPaused; the
        // countdown is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of closing the screen, and pauses the
        // countdown behind it.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer reaches zero; the whistle is on by default and silenced only by a stored
     * false for pito.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    private void requestNewInterstitial() {
        // Builds a request marking DEVICE_ID as a test device and loads it into the interstitial;
        // called once from onCreate and again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener overrides are empty, so loading and closing trigger nothing here.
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so no tick touches views after destruction.
        countDownTimer.cancel();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds, wires and shows the dialog, so callers only create the object.
     * Dismissing it with the close icon or continue leaves isPaused true, so the countdown stays
     * stopped until the continue control is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView opcion1 = dialog.findViewById(R.id.buttonCerrar);
            Button opcion2 = dialog.findViewById(R.id.buttonSalir);
            Button opcion3 = dialog.findViewById(R.id.buttonContinuar);

            opcion1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            opcion2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts C5N2E11 and finishes this screen; the interstitial is shown unless
                    // the monthly flag is true, and isCanceled makes any still-running timer
                    // cancel itself on its next tick.
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            opcion3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
