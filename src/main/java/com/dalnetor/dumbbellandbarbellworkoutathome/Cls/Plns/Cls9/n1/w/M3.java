/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets, and a 25-second countdown with a number and a progress bar, then moves on
 * to P4 when the count reaches zero. The pause, continue, previous (P3) and next (P4) controls
 * share the isPaused and isCanceled flags and timeRemaining. The timer's tick callback reads the
 * flags to stop itself and writes timeRemaining so continue can restart from it. onStop and
 * onStart use resumeOnStart to halt a running countdown while the screen is hidden and resume it
 * afterwards. Spoken cues and a whistle follow the "voz" and "pito" settings in the default
 * preferences, while ads are shown or hidden from subscription flags kept in a separate preference
 * file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity{

    /**
     * Preference file that holds only the subscription flags; the sound and voice settings live in
     * the default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Every tick of the active timer checks this flag and isCanceled; if either is true, the timer
     * cancels itself on that tick instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick while the timer ran; continue uses it as the
     * start of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop found the countdown running, so onStart resumes a countdown the system
     * interrupted but not one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it sets the start time and also the divisor that scales
     * progress.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName){
        // A key that was never stored reads as false, so a missing subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean save){
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(itemName, save).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes it cancel itself on its
                // next tick, within about 100 ms, and leaves timeRemaining at the last value.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases9Nivel1 infog = new DialogInfoClases9Nivel1(M3.this);
            }
        });

        // ejercicioName is spoken when going back and ejercicioNext when going forward or when the
        // countdown ends.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z44);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before the view gets it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF stays empty if the asset can't be read
        }

        // Final copies that the detail-screen listener below captures and passes on as extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and animation before opening the detail screen, so the
                // exercise waits while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", vid);
                startActivity(intent);
            }
        });

        // Both "voz" and "pito" default to true when absent, so cues and the whistle play until
        // turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String number1 = "25";
        // With 25 here, the first timer starts at 25 * 1000 = 25000 ms.
        duration = Integer.parseInt(number1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true the banner is hidden; the nested checks only hide
        // it again. When the flag is false the banner is loaded instead.
        boolean showAd = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(showAd){mBottomBanner.setVisibility(View.GONE);
            boolean showAd2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(showAd2){mBottomBanner.setVisibility(View.GONE);
                boolean showAd3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(showAd3){mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else { setUpBottomBanner(); }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A cancelled timer is not restarted. Continue builds a new timer from
                // timeRemaining and cancels any existing one first, so two timers never tick at
                // once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 250, so 25000 ms left gives progress 100, 12500 ms
                            // gives 50, and 249 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Announces the resume aloud when voice cues are on.
                boolean hasVoice = sharedPref.getBoolean("voz", true);
                if(hasVoice) {
                    String message = M3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes it cancel itself on its
                // next tick, within about 100 ms, and leaves timeRemaining at the last value.
                gifImageView.stopAnimation();
                boolean hasVoice = sharedPref.getBoolean("voz", true);
                if(hasVoice) {
                    String message = M3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true; //Pause Timer
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot finish
                // and open P4 after this screen moves to P3.
                isPaused = true;
                isCanceled = true; //Cancel Timer
                boolean hasVoice = sharedPref.getBoolean("voz", true);
                if(hasVoice) {
                    String breakText = M3.this.getResources().getString(R.string.pausa);
                    String nextEjercicio = ejercicioName;
                    // The back cue speaks this screen's own exercise name, not the next one.
                    ttsManager.initQueue(breakText + nextEjercicio);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // A zero transition removes the switch animation, and finish drops this screen so
                // pressing back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot reach
                // onCountdownFinish and open P4 a second time.
                isPaused = true;
                isCanceled = true; //Cancel Timer
                boolean hasVoice = sharedPref.getBoolean("voz", true);
                if(hasVoice) {
                    String breakText = M3.this.getResources().getString(R.string.pausa);
                    String nextEjercicio = ejercicioNext;
                    ttsManager.initQueue(breakText + nextEjercicio);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose2 = findViewById(R.id.buttonClose);
        buttonClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object builds and shows the dialog at once; the reference is not
                // used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare2 = findViewById(R.id.buttonShare);
        buttonShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String myText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, myText);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls it shrinks toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created before onCreate returns, so it exists before any click
        // listener above can run and call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Integer product of seconds and 1000; for 25 seconds this is 25000.
        long startTime = duration * 1000;

        // This first timer matches the one built by continue, apart from its start time.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();
        // Requests a new ad each time one is closed, so a later show has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

                requestNewInterstitial();
            }
        });
        // Loads the first interstitial so one may be ready when the user exits through the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from timeRemaining
            // and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // This runs only when the countdown was actually running, so a pause made by the user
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
        // Back does not leave the screen; it asks for confirmation and pauses the countdown and
        // animation meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * The close icon and the continue button only dismiss the dialog, and the countdown stays
         * paused. The exit button leaves the routine.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity; C9ActN1 is then started as a fresh screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C9ActN1.class));

                    boolean showAd = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false, which matches
                    // the banner rule in onCreate.
                    if(showAd){
                        boolean showAd2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(showAd2){
                            boolean showAd3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(showAd3){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so any remaining tick stops the timer
                    // instead of advancing to P4.
                    isCanceled = true; //Cancel Timer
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

    /**
     * Both timers call this at zero, and it leads to the same screen as the next button. The
     * whistle plays before the spoken cue is queued, and each follows its own setting.
     */
    private void onCountdownFinish() {
        // The last tick may have left a small value, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        boolean playSound = sharedPref.getBoolean("pito", true);
        if(playSound) {
            Context context = getApplicationContext();
            SoundPool.playWhistle(context);
        }
        boolean hasVoice = sharedPref.getBoolean("voz", true);
        if(hasVoice) {
            String breakText = M3.this.getResources().getString(R.string.pausa);
            String nextEjercicio = ejercicioNext;
            ttsManager.initQueue(breakText + nextEjercicio);
        }
        startActivity(new Intent(this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        // Passes the activity's resume, pause and destroy on to the banner so it can resume, pause
        // and release its ad.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        // Each request carries the same test-device marking as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
