/*
 * Runs one timed exercise screen: it plays an exercise GIF from assets and counts down 20 seconds,
 * shown as whole seconds and as a rotated progress bar. The user can pause, resume, open details,
 * share, go back to P15, or quit through a confirmation dialog. Every tick of whichever timer is
 * running reads the shared isPaused and isCanceled flags and writes timeRemaining, which is how
 * pausing and resuming work. Spoken cues go to ttsManager when the default preference "voz" is
 * true. A banner and an interstitial ad are used only when the monthly subscription flag in
 * PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.DialogInfoClases6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {


    /**
     * Set once in onCreate from resources and constants, then copied into final locals for the
     * detail intent.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to addTestDevice on every banner and interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Read by every tick: setting either flag does not stop the timer at once but makes it cancel
     * itself on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the resume button starts a fresh timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer this activity created last; resume replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it is also the divisor base of the progress calculation.
     */
    private int duration;
    /**
     * Holds the subscription flags, separate from the default preferences that hold "voz" and
     * "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * SharedPreferences Object
     *
     * @return object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * SharedPreferences Edit Object
     *
     * @return object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Read subscribed items from
     * shared preferences
     *
     * @param Item key
     * @return value
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so a user with no saved flag counts as
        // unsubscribed and gets ads.
        return pref.getBoolean(Item, false);
    }

    /**
     * Save subscribed items
     * to shared preferences
     *
     * @param Item  key
     * @param value value
     */
    public void saveSubscribeItemValueToPref(String Item, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(Item, value);
        // commit writes synchronously; its boolean result is ignored.
        edit.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets isPaused, so the running timer cancels itself on its next tick; only the
                // resume button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno3(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is = null;
        // If the asset can't be opened or read, the IOException is swallowed, the GIF stays blank
        // and setup carries on.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoDialog = findViewById(R.id.info);
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds; changing it also changes the divisor used for the progress value.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state. When it is false the banner loads
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer first, so two timers never tick together and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A one-element array lets the anonymous subclass cancel its own instance through
                // a final reference.
                final CountDownTimer[] countDownTimers = new CountDownTimer[1];
                // Resumes from the saved time: paused at 12,340 ms, the new timer counts down from
                // 12,340 and first shows "12".
                countDownTimer = countDownTimers[0] = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update the CountDownTimer text view with the remaining time
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 12,340 ms shows "12" and the last
                            // second shows "0".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20,000 ms gives 100 and
                            // 12,340 ms gives 61.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the CountDownTimer if paused or canceled
                            countDownTimers[0].cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Call the onCountdownFinish() method when the CountDownTimer finishes
                        onCountdownFinish();
                    }
                };
                countDownTimers[0].start();

                // "voz" defaults to true when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click listeners run only after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                // Only sets the flag; the timer stops itself on its next tick and timeRemaining
                // keeps the value from the last live tick.
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sets both flags so the running timer stops at its next tick. It then opens P15
                // with no transition animation and finishes this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(text + ejercicio);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // This screen has no forward step, so the right arrow is hidden.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the quit confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link for this package through the system chooser;
                // pauses first because the chooser covers the screen.
                String pack_name = "com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + pack_name);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite edge as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Must be created before the first timer can finish, since onCountdownFinish may queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20,000 ms, with a tick every 100 ms.
        int countdownTime = duration * 1000; // Convert seconds to milliseconds
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the CountDownTimer text view with the remaining time
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the CountDownTimer if paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Call the onCountdownFinish() method when the CountDownTimer finishes
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for the user.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes a new one is requested, so a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load, made at creation so it can be ready when the user quits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit confirmation instead of finishing, and pauses the countdown.
        new M15.DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer runs out without seeing either flag. It empties the bar, shows the
     * end text, stops the GIF, and adds a whistle if "pito" is true and speech if "voz" is true,
     * both defaulting to true.
     */
    private void onCountdownFinish() {
        // Handle what happens when the CountDownTimer finishes
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.end);
            ttsManager.initQueue(msg);
        }
    }

    /**
     * Called from onCreate only when the monthly flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, so the null check covers a lookup that found no
        // view.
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
        // Cancels the timer created last, so its callbacks stop updating this screen's views after
        // destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request marked with the test device and loads it into the shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner, not static, so its listeners can call the activity's methods; constructing it is
     * enough to show the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back closes it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the screen's resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, then the plan screen opens. The interstitial is shown only when
                    // the monthly flag is false, because the nested if statements are empty.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled, so a timer still running stops at its next
                    // tick.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses; the timer is not restarted here.
                    dialog.dismiss();
                }
            });

            // Shown at the end of the constructor, after all three listeners are attached.
            dialog.show();
        }
    }

}
