/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and a GIF from
 * assets, counts down a fixed duration on a text view and a progress bar, and on finish plays a
 * whistle, speaks the next exercise through TTS and moves on to P2. A CountDownTimer drives the
 * countdown, and each of its ticks checks the shared isPaused and isCanceled flags and cancels
 * itself when either is set. timeRemaining records where to restart, and the resume button builds
 * a fresh timer from that value. Lifecycle callbacks pause and resume the countdown and the
 * banner, and a close dialog can leave the routine for C5N2E7. Subscription flags stored in a
 * private preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also sets the progress scale: one progress step equals
     * duration * 10 milliseconds, so 40 gives 400 ms per step.
     */
    private int duration;
    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) toggles, both treated
     * as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Shared stop flags. The timers here never stop on their own; each onTick checks these and
     * cancels itself, so a pause takes effect on the next tick, up to 100 ms later. isCanceled
     * marks that the screen is being left, not just paused.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last live tick, and the starting point for the timer built by
     * the resume button. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Holds only the most recent timer. Each resume replaces it, so onStop and the resume handler
     * can cancel only this one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    //Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Hidden for subscribers, otherwise loaded by setUpBottomBanner and kept in step with the
     * activity lifecycle below.
     */
    private AdView mBottomBanner;						//banner

    //FULL
    private InterstitialAd mInterstitialAd;

    //SUBSCRIPTION
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file that the editor
     * below writes to.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for any key never stored, so a user counts as subscribed only after a true
     * value has been saved.
     */
    public boolean getSubscribeItemValueFromPref(String skItemName) {
        return getPreferenceObject().getBoolean(skItemName, false);
    }
    /**
     * commit writes synchronously, so a read made right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String skItemName, boolean value) {
        getPreferenceEditObject().putBoolean(skItemName, value).commit();
    }

    //GIF
    private GifImageView gifImageView;

    //TEXT
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //INFO IMAGE
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @SuppressLint({"SetTextI18n", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO INICIAL
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(M1.this);
            }
        });

        //DATOS DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset file name, used both to load the GIF below and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "z11.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "FgA3zq0ygXE";
        // Name of the next exercise, appended to the spoken announcement when the screen moves on.
        ejercicioNext = getResources().getString(R.string.z15);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // Hides these five images of the shared layout on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //GIF
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before the animation starts. If the asset cannot be
        // opened, the exception is swallowed, the view stays empty and the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //INFORMACIÓN
        final String titulo = ejercicioName;
        // Final copies so the click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 = findViewById(R.id.ejer1);

        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M1.this.startActivity(intent);
            }
        });

        //CADA PAGINA
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);
        // The duration is parsed from a fixed string, so it is 40 seconds here; sharedPref is not
        // read for it.
        String durationOptionPreference = "40";
        duration = Integer.parseInt (durationOptionPreference);

        //SUBSCRIPTION
        mBottomBanner = findViewById (R.id. av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription keys being true is enough to hide the banner;
            // otherwise the banner is loaded.
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }
        //FIN
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see a flag and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final String[] act_name;

                // Cancels the previous timer so that it does not keep updating the views alongside
                // the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than duration, so a countdown paused with 12900
                // ms left resumes from 12900 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 12900 ms shows as 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example with duration 40: 30000 ms left gives 30000 / 400 =
                            // 75, and the full 40000 ms gives 100.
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
                if (sharedPref.getBoolean("voz", true)){
                    act_name = new String[1];

                    act_name[0] = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click listeners run only after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(act_name[0]);
                }
            }
        });

        //FIN
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                final String[] act_name;
                if (sharedPref.getBoolean("voz", true)){
                    act_name = new String[1];

                    act_name[0] = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(act_name[0]);
                }
                isPaused = true;
            }
        });

        //FIN
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isCanceled as well as isPaused, so onStop will not schedule an automatic
                // restart while the dialog is up.
                new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //FIN
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer on its next tick. overridePendingTransition(0,
                // 0) below removes the screen-switch animation.
                isPaused = true;
                isCanceled = true;
                final String[] act_name;
                if (sharedPref.getBoolean("voz", true)){
                    act_name = new String[1];

                    // The spoken text is the pausa string followed directly by the next exercise
                    // name, with no separator added here.
                    act_name[0] = getResources().getString(R.string.pausa);
                    act_name[0] += ejercicioNext;
                    ttsManager.initQueue(act_name[0]);
                }
                Intent intent = new Intent(M1.this, P2.class);
                M1.this.startActivity(intent);
                M1.this.overridePendingTransition(0, 0);
            }
        });

        //CERRAR

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back arrow, this leaves isCanceled false; the timer still stops
                // because isPaused is true.
                new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link to the app through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M1.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager ();
        // Initialised with this activity as context before any listener or timer callback can
        // speak.
        ttsManager.init(this);

        // The first countdown uses the full duration, for example 40 * 1000L = 40000 ms, computed
        // in long arithmetic.
        long milliseconds = duration * 1000L;
        // Same tick logic as the resume timer, so both update timeRemaining and the views the same
        // way.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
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

        //FULL
        mInterstitialAd = new InterstitialAd(getApplicationContext ());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so a later show has a fresh one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts at creation so that an ad may be ready by the time the close
        // dialog is used.
        requestNewInterstitial();
    }
    @Override
    protected void onStart(){
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the resume listener, which rebuilds the timer from timeRemaining
            // and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is interrupted and marked for restart; a pause or cancel made
        // by the user stays as it was after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than left to the next tick, so no tick or onFinish runs
            // after the screen has stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed () {

        // Back does not leave directly; it opens the confirmation dialog and pauses the countdown.
        new M1.DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        final String[] act_name;
        // Zeroed explicitly because the last tick may have left a nonzero value on the bar.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        // Uses the same pausa-plus-next-name announcement as the skip button.
        if (sharedPref.getBoolean("voz", true)){
            act_name = new String[1];

            act_name[0] = getResources().getString(R.string.pausa);
            act_name[0] += ejercicioNext;
            ttsManager.initQueue(act_name[0]);
        }

        // finish removes this screen once P2 is started, so going back from P2 does not return to
        // the completed exercise.
        startActivity(new Intent(M1.this, P2.class));
        M1.this.overridePendingTransition(0, 0);
        finish();
    }
    //subscription
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder ()
                .addTestDevice (DEVICE_ID)
                .build ();

        // Start loading the ad in the background.
        mBottomBanner.loadAd (adRequest);

        // Set the adListener
        mBottomBanner.setAdListener (new AdListener () {
            // Both listener callbacks are empty; the banner shows once it has loaded.
            @Override
            public void onAdLoaded () {
            }

            @Override
            public void onAdClosed () {

            }
        });
    }
    @Override
    public void onResume () {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner, and onPause and onDestroy below do the
            // same for pause and destroy.
            mBottomBanner.resume ();
        }
    }
    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause ();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy ();
        }
    }
    /**
     * Loads an ad into the single shared interstitial; this runs at creation and after each close.
     */
    private void requestNewInterstitial() {
        // Create an ad request. Check logcat output for the hashed device ID
        // to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder ()
                .addTestDevice (DEVICE_ID)
                .build ();

        // Start loading the ad in the background.
        mInterstitialAd.loadAd (adRequest);
    }

    //DIALOG
    private class DialogCerrarRutina{
        /**
         * Building an instance shows the dialog, so callers only construct it and do not keep the
         * instance.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shapes visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //CLOSE
            close.setOnClickListener(new View.OnClickListener() {
                // Close and continue only dismiss the dialog; the countdown stays paused until the
                // resume button is pressed.
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //DELETE
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // C5N2E7 is started before the ad is shown, so the interstitial appears on top
                    // of it.
                    Intent intent = new Intent(getApplicationContext(), C5N2E7.class);
                    startActivity(intent);

                    // Only non-subscribers see the interstitial
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps any remaining tick from updating the views while finish
                    // tears the screen down.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //CONTINUE
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
