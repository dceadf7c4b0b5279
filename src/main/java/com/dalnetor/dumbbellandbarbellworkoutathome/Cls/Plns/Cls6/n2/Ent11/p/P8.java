/*
 * An Android screen that runs one timed exercise of a workout sequence: it shows the exercise GIF
 * from assets, counts down 40 seconds with a text counter and a progress bar, and then opens the
 * next screen, M8. The click listeners, onStop and onStart all share the isPaused, isCanceled and
 * timeRemaining fields: pausing lets the running timer cancel itself on its next tick, and
 * continuing builds a new timer from the remaining milliseconds. Subscription flags stored in
 * shared preferences decide whether the bottom banner and an interstitial ad are shown. The user
 * can also open details, share, jump to the previous or next exercise, or leave the routine
 * through a confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it is also the divisor used to turn the remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; a running timer reads it on each tick and
     * cancels itself, so setting it is enough to stop the timer within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this exercise; like isPaused, it makes the timer cancel itself on
     * its next tick, and continuar clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so that onStart resumes it automatically; a
     * timer the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName,ejercicio0Name,ejercicioGif,ejercicioVideo,ejercicioDesc;

    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the subscription preferences file through the application context in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns an editor on the same file read by getPreferenceObject, so values written through it
     * can be read back through the getter.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads one subscription flag; a key that was never saved counts as not subscribed (false).
     */
    public boolean getSubscribeItemValueFromPref(String Key) {

        return getPreferenceObject().getBoolean(Key, false);
    }

    /**
     * Stores a subscription flag with commit(), which writes to disk synchronously before
     * returning.
     */
    public void saveSubscribeItemValueToPref(String Key, boolean Value) {

        getPreferenceEditObject().putBoolean(Key, Value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait for the whole screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the countdown cancels itself on its next
                // tick while the info dialog is open; the dialog does not restart it, so the user
                // has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(P8.this);


            }
        });


        // ejercicio0Name belongs to the previous exercise and is spoken when the user goes left;
        // ejercicioName is this exercise and is used for the title, the detail screen and the
        // spoken cue.
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Reads the whole asset into a byte array because the GIF view takes raw bytes; if the
        // asset cannot be opened, the exception is swallowed and the view stays empty without
        // crashing.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is = null;
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {


        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon red with SRC_IN, which keeps the icon's shape but replaces its colours.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Copied into effectively final locals so the anonymous click listener below can capture
        // them.
        String title=ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise's title, description, GIF asset name
                // and video id under the extra keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(P8.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);



        // If the monthly subscription flag is true, the banner is hidden and never loaded;
        // otherwise setUpBottomBanner requests an ad. The biyearly and yearly flags are only read
        // inside the monthly branch.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }
        else
        {

            // Google AdMob Ads
            setUpBottomBanner();
        }


        final TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);



        // Default preferences hold the user settings "pito" (whistle) and "voz" (voice); both are
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so totalMilliseconds below is 40 000.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening to long; for 40 seconds that is 40 000.
        long totalMilliseconds = duration * 1000;

        // Ticks every 100 ms; the timer is started immediately, so the countdown begins as soon as
        // the screen is created.
        countDownTimer = new CountDownTimer(totalMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0–100: with duration 40 the divisor is 400, so
                    // 40 000 ms gives 100, 20 000 ms gives 50 and 399 ms gives 0. The text above
                    // uses whole seconds, so 39 950 ms shows "39".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // This is how pausing and leaving take effect: the flag is checked here, and
                    // the timer stops itself, leaving timeRemaining at the last running tick.
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // When the time is up, it plays the whistle and speaks the exercise name if those
                // settings are on, then moves on to M8 with no transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from M8 does not return to this exercise.
                finishAffinity();
            }
        }.start();





        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses; choosing continue in it dismisses it without resuming,
                // so the timer restarts only through continuar.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share of the app's store page through the
                // system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume cue if voice is on, then restarts the GIF and clears both
                // flags before building the new timer, so the new timer's first tick is not
                // cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes a snapshot of the field, because the new timer's ticks overwrite
                // P8.this.timeRemaining as it runs.
                long timeRemaining = P8.this.timeRemaining;

                // Cancels any old timer so that two timers never tick at once; without this,
                // pressing continue twice would leave both updating the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the remaining milliseconds but keeps the original duration in the
                // progress formula, so the bar continues from where it stopped rather than
                // refilling; for example, 12 000 ms left gives a progress of 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            P8.this.timeRemaining = millisUntilFinished;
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });


        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer cancels itself before this activity
                // finishes and cannot fire onFinish and open M8 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen, M7. Unlike the natural finish, it
                // uses finish(), which closes only this activity.
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips ahead to the same next screen, M8, that the countdown opens when it ends.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        // The listener loads a new interstitial each time one is closed, so a later show() has an
        // ad ready; the first request is made right after.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The GIF restarts on every start because onStop always stops it.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, by simulating the continue button so
        // that the same restart path runs from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped here and marked for resume; one the
        // user paused, or an exercise being left, is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back does not leave directly: it pauses and asks for confirmation through the
        // close-routine dialog.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the confirmation dialog within its constructor, so creating an instance is
     * all a caller does; the three buttons close it, leave the routine, or dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, just like the close and continue
            // buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Clears this task's activities and opens the routine's overview screen,
                    // Clase6Nivel2Entreno11.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class);
                    startActivity(intent);



                    // The interstitial is shown only when the monthly flag is false, matching the
                    // rule used for the banner in onCreate.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {


                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }

                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Set after leaving so that any timer still pending cancels itself on its next
                    // tick instead of running onFinish.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing does not clear isPaused, so the countdown stays stopped until
                    // continuar is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();

        }
    }


    /***** GOOGLE INTERSTITIAL ADS *****/

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the
     * interstitial; called once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /***** GOOGLE BOTTOM BANNER *****/

    private void setUpBottomBanner() {

        // Loads the banner with the same test-device request as the interstitial; this runs only
        // for users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });


    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers the case where
        // onCreate has not assigned it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's activity while this screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
