/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, then counts down 30 seconds, updating a text counter and a
 * progress bar every 100 ms. When the countdown ends it plays a whistle, speaks the exercise name
 * and opens M6. Each tick reads the shared flags isPaused and isCanceled and cancels its own timer
 * when either is set. Continuar builds a fresh timer from timeRemaining, and onStop and onStart
 * use resumeOnStart to pause and resume across visibility changes. The banner is loaded and the
 * interstitial shown only when none of the three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Exercise buttons 8 to 15; onCreate looks each one up only to hide it, and nothing else reads
     * these fields.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Texts for this screen, set once in onCreate: ejercicio0Name is spoken by Previous,
     * ejercicioName by Next and at the end of the countdown, and all but ejercicio0Name go to the
     * detail screen.
     */
    String
            ejercicio0Name,
            ejercicioName,
            ejercicioGif,
            ejercicioVideo,
            ejercicioDesc;

    // AdMob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed as the test device id to both AdRequest builders below, in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID =
            "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base that turns remaining milliseconds
     * into progress.
     */
    private int duration ;
    /**
     * Set by every control that stops the countdown; a running timer cancels itself on its next
     * tick while this is true, so the visible count freezes at the last tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through Previous, Next or Salir, so a tick that still
     * arrives cancels the timer instead of updating views.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Last millisUntilFinished seen by a live tick; Continuar restarts the countdown from this
     * value, so a resume loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was actually running; a countdown the user
     * paused stays paused when the screen returns.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so the subscription flags live in the app-only "MyPrfDB"
        // file, separate from the default preferences that hold "pito" and "voz".
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    // Get Shared Preference editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    // Purchase
    public boolean getSubscribeItemValueFromPref(String productKeyName) {
        // An absent key reads as false, so a device with no stored purchase counts as unsubscribed
        // and gets ads.
        return getPreferenceObject().getBoolean(productKeyName, false);
    }

    public void saveSubscribeItemValueToPref(String productKeyName, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(productKeyName, value).commit();
    }
    /**
     * Same file name the two helpers above pass as a literal.
     */
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock screen mode - vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_25);

        ejercicioName = getResources().getString(R.string.est_49);
        ejercicioDesc = getResources().getString(R.string.Desc_est_49);
        ejercicioGif = "est_49.gif";
        ejercicioVideo = "4G_cnf3oEUk";

// Hide Exercise Buttons 8-15
        ejer8 = (ImageView) findViewById(R.id.ejer8);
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

// Title
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

// Show Exercise GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before it is handed to the view; if the asset
            // cannot be opened, the exception is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Colorize Exercise Icon
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

//          Imagen Cuenta atrás
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_13);

        // Info button
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        LinearLayout infoButton = (LinearLayout)findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    // stop gif animation
                    gifImageView.stopAnimation();
                    // Setting the flag before leaving makes the running timer cancel on its next
                    // tick, so the countdown does not reach onFinish while the detail screen is
                    // open.
                    isPaused = true;

                // Passing data to activity
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });

        // Display banner if no subscription
        mBottomBanner =  (AdView)findViewById(R.id.av_bottom_banner);
        // Monthly
        boolean monthlyDo = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The nested checks amount to an OR: any one of the monthly, bi-yearly or yearly flags
        // hides the banner, and only when all three are false is an ad request made.
        if (monthlyDo) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Bi-yearly
            boolean biyearlyDo = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyDo) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                // Yearly
                boolean yearlyDo = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyDo) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // Display bottom banner
                    setUpBottomBanner();
                }
            }
        }

// TextView PAUSE
        TextView textoCuenta = (TextView) this.findViewById(R.id.textPausa);
        textoCuenta.setText(R.string.preparate);

// Read number of seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P6.this);
        String s = "30";
        // The length is fixed at 30 seconds here; no stored setting is read for it.
        duration = Integer.parseInt(s);

// Start Progress bar
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as the progress value
        // falls.
        progressBar.setRotation(180);  // Start the progress bar at the top (vertically flipped)
        textView = (TextView) findViewById(R.id.timer);
        // Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(P6.this);

        // Countdown function
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){
            public void onTick(long millisUntilFinished){
                // This branch is entered when the timer is running or when it was canceled; the
                // inner check then cancels the canceled case, so views update only when neither
                // flag is set, and a paused timer also cancels itself.
                if (!isPaused || isCanceled) {
                    if (!isCanceled) {
                        // Displays the remaining seconds
                        textView.setText("" + millisUntilFinished / 1000);
                        // Divides by duration*10 to map the remaining time onto 0–100: with
                        // duration 30 the divisor is 300, so 30000 ms gives 100, 15000 ms gives
                        // 50, and anything under 300 ms gives 0.
                        int progress = (int) (millisUntilFinished/(duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        this.cancel();
                    }
                } else {
                    this.cancel();
                }
            }
            public void onFinish(){
                // Start Whistle
                boolean pitobool = sharedPref.getBoolean("pito",true);
                if (pitobool){
                    SoundPool.playWhistle(getApplicationContext());
                }
                // If Voice is enabled - Start text to speech engine
                boolean vozbool = sharedPref.getBoolean("voz",true);
                if (vozbool) {
                    // Read the title of the next exercise
                    String mess = ejercicioName;
                    ttsManager.initQueue(mess);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from M6 does not return to this countdown.
                finishAffinity();
            }
        }.start();

// CERRAR RUTINA BUTTON
        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the new instance is
                // not kept.
                new DialogCerrarRutina(P6.this);

                // stop gif animation
                gifImageView.stopAnimation();
                // The dialog's Cerrar and Continuar buttons only dismiss it, so after either one
                // the countdown stays stopped until the Continuar control on the screen is
                // pressed.
                isPaused = true;
            }
        });

// Button SHARE
        ImageView buttonShareAppRutina = (ImageView) findViewById(R.id.buttonShare);
        buttonShareAppRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // stop gif animation
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed text through the system chooser; the countdown stays paused when
                // the user comes back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

// Continuar button
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If Voice is enabled
                boolean vozbool= sharedPref.getBoolean("voz",true);
                if (vozbool){
                    String mess = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mess);
                }
                // Start gif animation
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                // Continue countdown
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Canceling any old timer first keeps two timers from ticking at once when
                // Continuar is pressed while a countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){
                    public void onTick(long millisUntilFinished){
                        if (!isPaused || isCanceled) {
                            if (!isCanceled) {
                                // show countdown and progressbar
                                textView.setText("" + millisUntilFinished / 1000);
                                // Still divides by the full duration rather than by the resumed
                                // length, so the bar continues from where it stopped instead of
                                // refilling.
                                int progress = (int) (millisUntilFinished/(duration*10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                this.cancel();
                            }
                        } else {
                            this.cancel();
                        }
                    }
                    // Same finish sequence as the first timer: optional whistle, optional speech,
                    // empty bar, then M6 with finishAffinity.
                    public void onFinish(){
                        boolean pitobool = sharedPref.getBoolean("pito",true);
                        if (pitobool){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mess = ejercicioName;
                            ttsManager.initQueue(mess);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition (0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

// ||PAUSE button
        ImageView pausaRutina = (ImageView) findViewById(R.id.pausa);

        pausaRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // stop gif animation
                gifImageView.stopAnimation();
                // Only the flag stops the timer, at its next tick; timeRemaining keeps the last
                // value for Continuar.
                isPaused = true;

                boolean vozbool= sharedPref.getBoolean("voz",true);
                if (vozbool){
                    String mess = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mess);
                }
            }
        });

// PREVIOUS button
        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switch off timer
                isPaused = true;
                isCanceled = true;
                // If Voice is enabled
                boolean vozbool= sharedPref.getBoolean("voz",true);
                if (vozbool){
                    String mess = ejercicio0Name;
                    ttsManager.initQueue(mess);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                // Unlike onFinish, this uses plain finish(), so only this activity closes.
                finish();
            }
        });

// NEXT button
        ImageView buttonNext = (ImageView) findViewById(R.id.right);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switch off timer
                isPaused = true;
                isCanceled = true;
                // If Voice is enabled
                boolean vozbool= sharedPref.getBoolean("voz",true);
                if (vozbool){
                    String mess = ejercicioName;
                    ttsManager.initQueue(mess);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });


        // Prepare an interstitial ad object.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Builds the interstitial once; onAdClosed reloads it so another ad is ready for a later
        // show().
        mInterstitialAd.isLoaded();

        // If displayed, prepare the next ad for displaying.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                 // Loads a fresh ad each time one is closed, since a shown interstitial is used
                 // up.
                 requestNewInterstitial();
            }
        });

        // load initial ad
        requestNewInterstitial();




    }


    @Override
    protected void onStart(){
        // Also runs right after onCreate; resumeOnStart is still false then, so only the animation
        // starts.
        super.onStart();
        // Restarts the animation when the screen returns; a countdown paused by onStop resumes, one
        // the user paused still needs Continuar.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so that one onStart triggers exactly one
        // resume; the click also speaks the resume message when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resumption; a paused
        // or canceled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly rather than left to its next tick, so it cannot reach
            // onFinish and open M6 while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Ejercicios Dialog
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses the countdown instead.
        new DialogCerrarRutina(P6.this);

        // stop gif animation
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Holder whose constructor does all the work: it builds the exit dialog, wires its three
     * buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx){
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                    // C13Act is started before the interstitial is shown and before this screen
                    // finishes.
                    startActivity (new Intent(getApplicationContext(), C13Act.class));

                    // Show ad if no subscription
                    boolean monthlyDo = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // Same three-flag check as the banner in onCreate: the interstitial is shown
                    // only when no subscription flag is true.
                    if (monthlyDo) {
                    } else {
                        // Bi-yearly
                        boolean biyearlyDo = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlyDo) {
                        } else {
                            // Yearly
                            boolean yearlyDo = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearlyDo) {
                            } else {
                                // Show Admob full banner
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the countdown as canceled so any tick still pending stops the timer
                    // while the activity finishes.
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



    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading is asynchronous, and onCreate calls this once to get the first ad.
        mInterstitialAd.loadAd(adRequest);
    }

    // Adding Start Bottom Banner
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().
                        addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its two callbacks are empty, so loading
        // behaves the same with or without it.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // Bottom banner follows the activity lifecycle
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate, which runs before any of these callbacks; the check
        // guards against a layout without that view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView here matches the resume above, so the ad view is paused while the
        // screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the AdView releases its resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

}
