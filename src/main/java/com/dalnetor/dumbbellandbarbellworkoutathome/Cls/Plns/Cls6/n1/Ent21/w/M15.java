/*
 * Runs a 35-second countdown for one exercise, showing its animated GIF, a seconds label and a
 * progress bar, and speaking cues through TTSManager when the "voz" preference is on. onCreate
 * wires every control: play builds a new CountDownTimer from timeRemaining, while pause, info,
 * share and the close dialog set isPaused, and the back arrow and the dialog's exit set
 * isCanceled. Each timer cancels itself at its next tick once either flag is set, so those flags
 * plus timeRemaining are the shared state that lets a stopped countdown resume where it left off.
 * When a countdown ends, onCountdownFinish shows the end text and plays the whistle and voice
 * cues. The bottom banner is loaded, and the interstitial is shown on exit, only when the monthly
 * subscription flag stored in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Slots in the shared exercise layout; onCreate hides every one of them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * The gif value is an asset file name and the video value is an id; both are passed to
     * DetailActCls as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Read by each timer's onTick; setting either flag stops the running timer within one 100 ms
     * tick instead of at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the play button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Added with addTestDevice to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds subscription flags keyed by item id, separate from the default preferences that hold
     * "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*
     * Subscription state of an item, kept in preferences
     */
    public boolean getSubscribeItemValueFromPref(String item_id){
        // An item id that was never saved reads as false, so it counts as not subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_id, false);
    }

    public void saveSubscribeItemValueToPref(String item_id, boolean is_subscribe){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously before returning, unlike apply().
        editor.putBoolean(item_id, is_subscribe).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Force portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClass = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halts the countdown at its next
                // tick; it resumes only when play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                @SuppressWarnings("unused")
                DialogInfoClases6Nivel1Entreno21 dialogInfoClases6Nivel1Entreno21 = new DialogInfoClases6Nivel1Entreno21(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);

        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        // The layout has slots up to ejer15, and this screen hides them all.
        ejer8 = (ImageView)  findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView imageVw = (ImageView) findViewById(R.id.image);
        imageVw.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes its frames as a byte
            // array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise screen still works without the animation
        }

        // open exercise details
        final String exerciseName   = ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String exerciseDesc   = ejercicioDesc;
        final String exerciseGif    = ejercicioGif;
        final String exerciseVideo    = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // The countdown is paused before leaving, and onStart restarts only the animation,
                // so on return the user must press play.
                Intent secondScreen = new Intent(M15.this, DetailActCls.class);
                secondScreen.putExtra("titulo", exerciseName);
                secondScreen.putExtra("desc", exerciseDesc);
                secondScreen.putExtra("gif", exerciseGif);
                secondScreen.putExtra("video", exerciseVideo);
                startActivity(secondScreen);
            }
        });

        ImageView ejertool7 = (ImageView)  findViewById(R.id.ejer7);
        ejertool7.setImageResource(R.drawable.ic_tool_8);

        // Both "voz" and "pito" default to true when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "35";
        // Parsed from a string, giving 35 seconds.
        duration = Integer.parseInt(durationString);

        mBottomBanner       = (AdView) this.findViewById(R.id.av_bottom_banner);

        // The banner stays hidden only when the monthly flag is true; the nested biyearly and
        // yearly checks just repeat the same GONE, and setUpBottomBanner runs otherwise.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            //has subscribe to monthly
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                //has subscribe to biyearly
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    //has subscribe to yearly
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the previous timer keeps two timers from ticking together and both
                // writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer resumes from the saved remainder, for example 20400 ms after a pause
                // at about 20 seconds, not from the full 35000 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer cannot be stopped through the flags directly, so it checks them
                        // on each tick and cancels itself, leaving the last value on screen.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time scaled by duration*10: 35000 / 350 = 100 at the
                            // start, and 17500 / 350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice cue is spoken only when "voz" is on.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String serieStart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(serieStart);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause does not cancel the timer itself; the isPaused flag makes it cancel at its
                // next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true) == true) {
                    String pauseTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseTTS);
                }
                isPaused = true;
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown before this screen is replaced by P15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    // The spoken text is the "pausa" string followed by the exercise name.
                    String backTTS = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(backTTS);
                }

                Intent next = new Intent(M15.this, P15.class);
                startActivity(next);
                // Passing 0, 0 turns off the transition animation, and finish() removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden, so the back arrow is the only step control on this screen.
        adelante.setVisibility(View.GONE);

        ImageView buttonClase = (ImageView) findViewById(R.id.buttonClose);
        buttonClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as a back press: a confirmation dialog opens and the countdown
                // pauses.
                @SuppressWarnings("unused")
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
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
                // Sharing pauses the session like the other interruptions.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workout");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180.0F);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners that use it, which works because clicks are delivered only
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms.
        long millis = duration*1000;

        // This first timer starts as soon as the screen opens and has the same tick logic as the
        // play button's timer.
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a fresh one is loaded so the next exit has one
        // ready.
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
        // onStop only stops the animation, so the countdown keeps running in the background unless
        // a flag was set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Shows the confirmation dialog instead of finishing; super is not called, so the activity
        // stays open.
        @SuppressWarnings("unused")
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and the object keeps no state, so callers
     * discard the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog =    new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show around it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting opens Clase6Nivel1Entreno21, shows the interstitial only when the
                    // monthly flag is false, stops the countdown and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        //has subscribe to monthly
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            //has subscribe to biyearly
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                            //has subscribe to yearly
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Called from the onFinish of both timers.
     */
    private void onCountdownFinish() {

        // Clears the bar and the label because the last tick may have left them at a non-zero
        // value.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle plays only when "pito" is on.
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true) == true) {
            String endTTS = getResources().getString(R.string.end);
            ttsManager.initQueue(endTTS);
        }
    }

    /**
     * Chargement d'une nouvelle publicité
     */
    private void requestNewInterstitial() {

        // A new request is built for each load, and both the first load and each reload after a
        // close use it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adBanner);
        // The listener is set after loadAd, and both overrides only call super.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes activity lifecycle events on to the banner; the null check covers the field
        // before onCreate has assigned it.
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
        // Cancelling here keeps onFinish from playing the whistle or speaking after the screen is
        // gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
