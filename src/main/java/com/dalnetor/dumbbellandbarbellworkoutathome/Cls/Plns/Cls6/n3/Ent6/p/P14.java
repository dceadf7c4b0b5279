/*
 * Runs one timed exercise step: it shows an exercise title and a looping GIF from assets, then
 * counts down 40 seconds on a text view and a progress bar. At zero it plays a whistle and/or
 * speaks the exercise name, then opens M14. Pausing never cancels a timer directly; each tick
 * reads the isPaused and isCanceled flags and cancels its own timer, and timeRemaining keeps the
 * last running tick so the continue button can build a fresh timer from it. onStop and onStart
 * reuse that same path to halt and resume the count across visibility changes. Banner and
 * interstitial ads are used only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Subscription flags live in the PREF_FILE store, opened with mode 0. This is a separate store
     * from the default preferences that hold the whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * A new editor is made on each call, so each save is its own edit.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Subscribe Item Value from Preference
    public  boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a device with no stored purchase is treated as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save Subscribe Item Value to Preference
    public  void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar ;
    private TextView textView ;
    /**
     * Length of the countdown in seconds. It is also the divisor in both timers' progress formula,
     * so changing it rescales the bar as well as the time.
     */
    private int duration;
    /**
     * Every control that halts the count sets this flag. Ticks check it and cancel their own
     * timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through rewind, forward or the exit dialog. Any live timer then stops on
     * its next tick, and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. The continue handler restarts from this value;
     * it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the timer was running, so onStart resumes only a count the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" and "voz" switches that gate the whistle and speech.
     * Both read as true when absent.
     */
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE= "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken when moving back to M13. The other strings describe this exercise
     * and are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn_Info = findViewById(R.id.buttonInfoClases);

        btn_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping the animation and setting isPaused halts the count on the next tick.
                // Closing the info dialog does not resume it; the continue button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno6(P14.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // If the asset cannot be read, the IOException is swallowed and the view shows no
        // animation while the timer still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Tints the ejer14 icon with colorRojo so this step's marker stands out.
        final ImageView imColor = findViewById(R.id.ejer14);
        imColor.setImageResource(R.drawable.ic_ejercicios);
        imColor.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final copies are what the anonymous click listener below captures.
        final String titulo__ = ejercicioName;
        final String desc__ = ejercicioDesc;
        final String gif__ = ejercicioGif;
        final String video__ = ejercicioVideo;

        LinearLayout info_ = findViewById(R.id.info);
        info_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses the count the same way. On return, the count
                // stays paused until continue is pressed.
                final Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo__);
                intent.putExtra("desc", desc__);
                intent.putExtra("gif", gif__);
                intent.putExtra("video", video__);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the outcome here. When it is true the banner is hidden
        // whatever the other two flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P14.this);
        // 40 seconds, so the first timer runs 40000 ms with a tick every 100 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar's fill is drawn from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P14.this);

        // Progress is millisUntilFinished / (duration*10), which is ms/400 here: 40000 ms gives
        // 100, 20000 gives 50 and 399 gives 0. The text shows whole seconds truncated, so 39950 ms
        // displays as 39.
        countDownTimer = new CountDownTimer(duration* 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause or exit stops the count. No
                    // later tick or onFinish follows, and timeRemaining keeps the value from the
                    // last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                progressBar.setProgress(0);
                // finishAffinity ends this activity and the ones below it that share its affinity,
                // so going back from M14 does not return to this countdown.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        // close button
        ImageView btn_Close = findViewById(R.id.buttonClose);
        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(P14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share button
        ImageView btn_share = findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView btn_cont = findViewById(R.id.continuar);
        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This also runs when onStart triggers the button programmatically, so a resume
                // after returning to the screen is announced too.
                if (sharedPref.getBoolean("voz",true)) {
                    final String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;

                // Cancelling the previous timer first keeps two timers from running at once.
                // Otherwise, pressing continue twice would let both reach onFinish and open M14
                // twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by duration, not by the resumed time, so the bar
                // continues on the original scale. For example, resuming from 12000 ms starts the
                // bar at 30.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one checks the "pito" and "voz" settings at the
                    // end.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag; the timer cancels itself on its next tick.
        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView btn_rewind = findViewById(R.id.left);
        btn_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself on its next tick, so
                // the countdown does not carry on after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                // Rewind goes to M13 and announces ejercicio0Name. A plain finish, unlike the
                // finishAffinity used at the end of a count, leaves the activities below in place.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView btn_forward = findViewById(R.id.right);
        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                // Skipping forward opens M14 at once, the same screen a finished count leads to.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial when the screen is created.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to view, but the count resumes only if resumeOnStart
        // was set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener. It therefore speaks sn_weiter
            // when voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is frozen here; a count the user had already paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than waiting for a tick, so nothing counts
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses the count and asks through the same dialog as
        // the close button.
        new DialogCerrarRutina(P14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Each request is built fresh, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad
        mBottomBanner.loadAd(adRequest);

        // Set the ad listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }

            @Override public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle is forwarded so it resumes, pauses and is destroyed along with
        // the activity.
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

    /**
     * Constructing this class builds and shows the exit confirmation at once; no reference to the
     * instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or an outside touch dismisses it just like the
            // close and continue buttons, leaving the count paused.
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            // The transparent window background lets the dialog layout's own shape show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Exiting returns to the routine screen. The interstitial is shown only when
                    // the monthly flag is false, since the nested true branches do nothing.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the live timer on its next tick, so it cannot open M14
                    // after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the on-screen continue button must be
                    // pressed to restart the count.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
