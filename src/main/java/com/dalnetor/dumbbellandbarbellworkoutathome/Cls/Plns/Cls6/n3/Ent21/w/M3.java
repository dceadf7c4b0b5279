/*
 * Runs one timed exercise step of a workout. It shows the exercise's title, an animated GIF from
 * assets and a countdown of 35 seconds with a progress bar, then moves on to P4 when time runs
 * out. The play, pause, arrow, close and back controls share the state in isPaused, isCanceled and
 * timeRemaining: a running timer cancels itself on the next tick once a flag is set, and play
 * builds a fresh timer from the saved remaining time. onStop pauses a running countdown and marks
 * it, and onStart resumes it by clicking play. Subscription flags in a private preference file
 * decide whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, set to 35 in onCreate. It also serves as the divisor
     * that maps remaining milliseconds onto the 0..100 progress scale.
     */
    private int duration;
    /**
     * Created in onCreate after all click listeners are registered. The listeners touch it only
     * when clicked, which is after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the countdown. The timer does not stop right
     * away: its next onTick sees the flag and cancels.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so that onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is not cancelled, so it holds the last value shown. Play restarts
     * from it. It is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * A separate file from the default preferences, which hold the "voz" and "pito" settings. It
     * stores only the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //get preference object in private mode
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //get editor to edit in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //check if item is purchased/subscribed or not from shared preference
    public boolean getSubscribeItemValueFromPref(String key){
        // A missing key reads as false, so an unknown subscription counts as not bought.
        return getPreferenceObject().getBoolean(key, false);
    }
    //to save value to shared preference
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation never recreates the activity and never resets the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialog Info Button
        ImageView btn_info_clases =  findViewById(R.id.buttonInfoClases);
        btn_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop Gif Image
                isPaused = true;
                // The dialog builds and shows itself in its constructor. The pause flag makes the
                // running timer cancel on its next tick.
                new DialogInfoClases6Nivel3Entreno21(M3.this);
            }
        });

        //Get resources in the language you want
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z84);
        // These eight slots of the shared layout are hidden for this step.
        ejer8 = findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        ImageView image = findViewById(R.id.image); image.setImageResource(R.drawable.clases_06);

        //Set texts in the language you want
        TextView tv = findViewById(R.id.titulo); tv.setText(ejercicioName);

        //Loading gif image from assets
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the view stays without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The local is named ejer1 but binds the view R.id.ejer3.
        ImageView ejer1 = findViewById(R.id.ejer3); ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop Gif Image
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Holds the "voz" (spoken cues) and "pito" (whistle) switches, both of which default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        //Showing banner ad only when items are Unsubscribed
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        //Monthly subscription bought : hiding bottom banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            //Biyearly subscription bought : hiding bottom banner
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //Yearly subscription bought : hiding bottom banner
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        //not subscribed : showing banner ecpm ad
        else{
            setUpBottomBanner();
        }

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags first; otherwise the new timer's first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and builds a new one from the last saved
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last value a tick saved. If play is pressed before
                // any tick has run, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside onTick stops further ticks and leaves
                        // timeRemaining at its last value, ready for play.
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales to 0..100. With duration 35 the divisor is 350, so 35000 ms
                            // gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M3.this.getResources().getString(R.string.sn_weiter);
                    // Speaks the resume cue only when the "voz" preference is on.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop Gif Image
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the cue is spoken. The timer keeps its own state until its
                // next tick cancels it.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M3.this.getResources().getString(R.string.pausa);
                    String name = M3.this.ejercicioName;
                    // The prefix and the exercise name are joined with no separator.
                    String allText = text + name;
                    ttsManager.initQueue(allText);
                }

                // Go to the previous screen
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Passing 0, 0 turns off the enter and exit animations, so the switch to the next
                // screen is instant.
                overridePendingTransition(0, 0);
                // Finishing this activity removes it from the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same teardown as the left arrow, but the spoken name is the next exercise's and
                // the target is P4, as in onCountdownFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M3.this.getResources().getString(R.string.pausa);
                    String name = M3.this.ejercicioNext;
                    String allText = text + name;
                    ttsManager.initQueue(allText);
                }

                // Go to the next exercise
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_close =  findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first; the GIF and the timer are then paused behind it.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation(); // Stop Gif Image
                isPaused = true;
            }
        });

        ImageView btn_share =  findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop Gif Image
                // Pauses the countdown while the system share chooser is in front.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Set up the progress bar and textview
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its fill shrinks from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180); // Rotate the progress bar 180 degrees
        textView = findViewById(R.id.timer);

        // Created here, after the listeners above are registered; they only use it once clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set up the countdown timer
        long duration = this.duration * 1000; // Convert duration to milliseconds

        // The local long duration shadows the field and holds milliseconds, 35 * 1000 = 35000,
        // with a tick about every 100 ms.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // M3.this.duration names the field in seconds, not the local milliseconds
                    // value of the same name, so the divisor stays 350.
                    int progress = (int) (millisUntilFinished / (M3.this.duration * 10));
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts at once in onCreate, before the ads are set up.
        countDownTimer.start();

        // initialize Interstitial Ad Object
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //set the ad unit id
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //set listener
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Loads a fresh ad each time one is closed, so a later show has content.
                requestNewInterstitial();
            }
        });
        // The first load happens here; the ad is shown only from the close dialog's exit button.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation(); // Start Gif Image when activity comes to foreground
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play listener: it restarts the GIF, clears the flags, rebuilds the timer
            // from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered. A pause by the user or a cancel leaves
        // resumeOnStart false, so the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for a tick, since the activity is leaving the
            // foreground.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Stop Gif Image when activity leaves foreground
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the confirm dialog and pauses, just like the
        // close button.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation(); // Stop Gif Image
        isPaused = true;
    }

    /**
     * A confirm dialog that builds, wires and shows itself in its constructor. Dismissing it by
     * any route except exit leaves the activity paused until play is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a touch outside dismisses the dialog without leaving the
            // screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit button starts Clase6Nivel3Entreno21 and ends this screen. The
                    // interstitial is shown only when the monthly flag is false; the nested checks
                    // on the true branch do nothing.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno21.class);
                    startActivity(intent);
                    //show interstitial add after complete a workout
                    //Monthly subscription : not showing interstitial ad
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        //Biyearly subscription : not showing interstitial ad
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            //yearly subscription : not showing interstitial ad
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }
                    //not subscribed : showing interstitial ecpm ad
                    else{
                        mInterstitialAd.show();
                    }
                    // Set before finish, so onStop does not arm an automatic resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when the timer ends without being cancelled. It gives the optional whistle and spoken
     * cue, then replaces this screen with P4.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = M3.this.getResources().getString(R.string.pausa);
            String name = M3.this.ejercicioNext;
            String allText = text + name;
            // Speaks the prefix followed directly by the next exercise's name, with no separator.
            ttsManager.initQueue(allText);
        }
        // Go to the next exercise
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Bottom Banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty; loading and showing go ahead without any further
        // handling.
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
        // mBottomBanner is always assigned in onCreate, even for subscribers, where it is only
        // hidden, so pause, resume and destroy still reach it.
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

    //request new interstitial ad
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Each call starts a new load on the same InterstitialAd object. It is called once in
        // onCreate and again whenever an ad is closed.
        mInterstitialAd.loadAd(adRequest);
    }
}
