/*
 * Runs one timed exercise step. It shows a looping GIF read from assets and counts down 65 seconds
 * on a text label and a progress bar. When the countdown ends it can play a whistle and speak the
 * exercise name, then opens M2 and finishes this activity together with those below it in the
 * task. Pause, info, share, close and back set isPaused, and the running timer then cancels itself
 * on its next tick; the continue button builds a fresh timer from timeRemaining. onStop and
 * onStart reuse that same pause/continue path, and ads load only when none of the three
 * subscription flags in the MyPrfDB preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base for the progress value (duration * 10 ms
     * per percent point).
     */
    private int duration;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Preference file that holds the subscription flags, opened with mode 0 (private) by the
     * helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;

    /**
     * Set true by the pause, info, share, close, back and arrow controls and by onStop. The timer
     * callbacks check it on every tick and cancel themselves, so setting it stops counting within
     * about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through the arrows or the exit dialog; the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick while running; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume
     * rather than stay paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return sharedPref.edit();
    }
    /**
     * Flags default to false, so a missing key counts as not subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item,false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the countdown stays stopped after the info view closes, until
                // continue is tapped.
                isPaused = true;
                    new DialogInfoClases6Nivel1Entreno12(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view. If the file can't be
        // opened or read, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies that the click listener below captures; they are sent as the extras titulo,
        // desc, gif and video.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        /////////////AD/////////////////////////
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 65, the countdown length in seconds.
        String durationStr = "65";
        duration = Integer.parseInt(durationStr);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the other end as the progress
        // value falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        //////////TTS//////////
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 65 * 1000 = 65000 ms, computed in int and then widened to long.
        long durationRun = duration * 1000;
        // Ticks every 100 ms. The same tick and finish bodies are repeated in the continue
        // handler, so a change to either must be made in both places.
        countDownTimer = new CountDownTimer(durationRun, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates to whole seconds, so 64999 ms shows 64.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto a 0–100 scale: 65000 / (65 * 10) = 100 at the
                    // start, and 32500 / 650 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only while running, so after a pause it holds the last value seen
                    // before the flag was set.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled screen stops this timer from inside its own tick, not
                    // at the place that set the flag.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice both default to on when the user never changed the
                // setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task, unlike the arrow buttons,
                // which finish only this one.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and back open the same exit dialog and pause the countdown.
                new DialogCerrarRutina(P2.this);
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
                // Offers a plain text message through the system chooser; the countdown stays
                // paused after returning.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Resuming clears both flags so the new timer's ticks are not canceled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before canceling. Progress still divides by the full duration, so the bar
                // picks up where it stopped: 20000 ms left gives 20000 / 650 = 30 of 100.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancel the old timer first so the old and new timers don't tick together,
                    // updating the views twice and each opening M2 when they finish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag is set here; the timer cancels itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer stop updating and cancel itself on
                // its next tick once this screen moves on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the R.string.z11 text read in onCreate before switching to M1.
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, not the whole task as at the end of the
                // countdown.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Config Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so the next exit has one ready; the first
        // load is requested at the end of onCreate.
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
        // Runs on every start, even when the countdown remains paused.
        gifImageView.startAnimation();
        // On the first start the flag is false, so only the GIF starts. After a trip to the
        // background that interrupted counting, the continue button's click path rebuilds the
        // timer from timeRemaining and also speaks the resume phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is resumed later; one the user paused stays paused when the
        // activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit dialog in its constructor; callers don't keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss, leaving the countdown paused until the
            // on-screen continue control is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activities and opens Clase6Nivel1Entreno12, then shows an
                    // interstitial only to users without any of the three subscriptions.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }else {
                        //SHOW INTER
                        mInterstitialAd.show();
                    }
                    // Marks the screen as canceled so a timer still ticking stops on its next
                    // tick.
                    isCanceled = true;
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

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requests a banner with DEVICE_ID added as a test device; the listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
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
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity, even when it is
        // hidden for subscribers.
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

    /**
     * Loads a fresh interstitial; called once from onCreate and again after each one closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
