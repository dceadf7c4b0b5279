/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, a GIF read
 * from the app assets and a 40-second countdown that drives a numeric label and a progress bar.
 * Pause, resume, info, share and close actions all share the isPaused and isCanceled flags, which
 * each running timer checks on every tick to stop itself, and resuming builds a fresh timer from
 * timeRemaining. When the countdown ends or the user taps an arrow, the screen can announce the
 * next step by text-to-speech, opens P8 (or P7 for the left arrow) and finishes itself. Banner and
 * interstitial ads run unless a stored subscription flag says otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every action that interrupts the exercise; the timer reads it on its next tick and
     * cancels itself, so it acts as the pause signal rather than stopping the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good; unlike isPaused, onStop uses it to tell that no
     * automatic resume is wanted.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left on the countdown, updated on each tick that is not stopped; the
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so that onStart can restart it once.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;
    /**
     * Subscription flags live in their own preferences file opened with mode 0 (private), separate
     * from the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by product id; an id never saved reads as false, so ads show by
     * default.
     */
    public boolean getSubscribeItemValueFromPref(String BILLING_PRODUCT_ID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(BILLING_PRODUCT_ID, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String BILLING_PRODUCT_ID, boolean value) {
        SharedPreferences.Editor prefEditObj = getPreferenceEditObject();
        prefEditObj.putBoolean(BILLING_PRODUCT_ID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts on its
        // next tick and stays stopped until continue is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(M7.this);
            }
        });

        // The exercise data is fixed for this screen; ejercicioNext is the name spoken when moving
        // on to P8.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be opened or read, the IOException is swallowed and the view is
        // left without an animation while the rest of the screen still works.
        byte[] bytes = null;
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //estas slo es para mantener los valores
        final String titulo_f = ejercicioName;
        final String desc_f = ejercicioDesc;
        final String gif_f = ejercicioGif;
        final String video_f = ejercicioVideo;

        // Copies the exercise details into the intent for DetailActCls and pauses the countdown
        // the same way the info button does.
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", titulo_f);
                i.putExtra("desc", desc_f);
                i.putExtra("gif", gif_f);
                i.putExtra("video",video_f);
                startActivity(i);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);
        // Exercise length in seconds; it also scales the progress bar, since progress is
        // milliseconds left divided by 10 times this value.
        duration = Integer.parseInt("40");

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded; when it is false the banner
        // is requested, and when it is true the banner is hidden whatever the other two flags
        // hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Resumes after a pause: any previous timer is cancelled first so two timers never update
        // the view at once, then a new one counts down from timeRemaining.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from the saved remainder
                // instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 40 the divisor is 400, so 40000 ms left gives
                            // 100, 20000 gives 50 and 399 gives 0; the bar is rotated 180 degrees,
                            // which flips the direction it fills.
                            int percentage = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //adding text to queue
                if (sharedPref.getBoolean("voz", true)) {
                    // Relies on ttsManager having been created further down in onCreate; the click
                    // can only happen after onCreate has returned.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}
            }
        });

        // Pausing only sets the flag, so the label and bar keep their last values and the timer
        // cancels itself on its next tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
                isPaused = true;
            }
        });

        // Goes back to P7: both flags are set first so this screen's timer stops instead of
        // reaching onCountdownFinish after the jump, then the announcement names the current
        // exercise.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);}
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips forward to P8 with the same flag handling as the left arrow, announcing the next
        // exercise, exactly as a finished countdown would but without the whistle.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioNext;
                    ttsManager.initQueue(text);}
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The dialog shows itself from its constructor, so the returned object is not kept.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cdd=new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown, because the chooser covers this screen.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The views and the speech manager are set up before the first timer starts, because its
        // ticks write to textView and progressBar and its finish uses ttsManager.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // Full length in milliseconds: 40 * 1000 = 40000, with an interval argument of 100, so the
        // label shows whole seconds left.
        long millis = duration * 1000L;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {

                // The flags are checked here, so a pause takes effect at the next tick instead of
                // at the moment of the click.
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here but shown only from the close dialog's exit button, and
        // only to users without the monthly flag.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed another one is requested, so one stays ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * onStart also runs on the first launch, but resumeOnStart is false then, so the countdown
     * started in onCreate is not restarted twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restarts a countdown that onStop interrupted by clicking continue, which also cancels
        // the old timer and speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is marked for resume; one the user had already
     * paused stays paused when the screen comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave the screen; it pauses and asks through the close dialog instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd=new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer's onFinish fires; it empties the bar, plays the whistle and the
     * next-exercise announcement if enabled, then replaces this screen with P8 without a
     * transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Tell user you are done using beep...
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext() );}

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text = text + ejercicioNext;
            ttsManager.initQueue(text);}

        startActivity(new Intent(this, P8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // Load banner ad.
    private void setUpBottomBanner(){

        // Both ad requests add DEVICE_ID as a test device; the listener callbacks are left empty.
        AdRequest bottomBannerRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest1);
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
     * The banner follows the activity lifecycle; the null checks cover the case where onCreate
     * stopped before the banner view was found.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    // Load interstitial ad.
    private void requestNewInterstitial() {
        AdRequest bottomBannerRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(bottomBannerRequest1);
    }

    /**
     * Confirmation dialog for leaving the routine; its buttons reach into the activity's flags and
     * ads because it is an inner class.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, leaving the countdown
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog; neither
            // restarts the timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Opens C5N2E6; isCanceled stops the countdown here, and this activity is finished
            // below.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens C5N2E6; isCanceled stops the countdown here, and this activity is
                    // finished below.
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));

                    // As with the banner, only the monthly flag decides: when it is true nothing
                    // is shown, otherwise the interstitial is shown over the next screen.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        // Show interstitial ad.
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish also keeps onStop from marking the timer
                    // for a later resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
