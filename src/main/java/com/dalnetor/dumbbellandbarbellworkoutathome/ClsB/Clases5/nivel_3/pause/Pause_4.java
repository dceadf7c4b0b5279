/*
 * Runs a 70-second rest countdown before the next exercise, showing that exercise's GIF and title.
 * When the count reaches zero it can whistle and speak the exercise name, then opens MainActivity4
 * and closes the task's activities. The handlers share isPaused, isCanceled and timeRemaining:
 * buttons set the flags, each timer tick checks them and cancels itself, and the continue button
 * replaces the timer with a new one started from timeRemaining. onStop and onStart use
 * resumeOnStart to pause a running count and restart it. Banner and interstitial ads are skipped
 * when the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to the ad request builders as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file holding subscription flags; the workout settings "pito"
     * and "voz" are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used in the progress divisor, so the bar stays scaled to
     * the full count if this changes: at the start millisUntilFinished equals duration*1000 and
     * the progress is 100.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * True while the count should stand still; a running timer sees it on its next tick and
     * cancels itself, so setting it is enough to pause.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for good; like isPaused it stops the timer, and onStop skips
     * its auto-resume bookkeeping once either flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the point continue restarts
     * from; it is 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each continue press, so only the latest timer is held here; the previous one is
     * cancelled first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes only what the app itself
     * paused; a count paused by the user stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when the left arrow returns to the previous exercise; the other four describe the
     * upcoming exercise and go to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Subscription flags live in PREF_FILE, opened with mode 0, the private mode.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens the same file and returns a fresh editor, so a put must be committed or
     * applied on that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a device with no stored purchase is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns once stored; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait whatever the device rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Texts, the asset name and the video id are fixed here for this step of the routine; the
        // info screen and the speech use them later.
        ejercicio0Name = this.getResources().getString(R.string.man_m8_13);
        ejercicioName = this.getResources().getString(R.string.man_m8_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView TitleText = (TextView) findViewById(R.id.titulo);
        TitleText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the GIF view; an IOException is
        // swallowed, leaving the view without an animation while the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView img = (ImageView) findViewById(R.id.ejer4);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img2 = (ImageView) findViewById(R.id.image);
        img2.setImageResource(R.drawable.clases_b_05);

        // Final copies captured by the info button's listener, holding the values as they are at
        // this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoBtn = (LinearLayout) findViewById(R.id.info);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the count at the next tick;
                // returning from the detail screen does not resume it, because onStop finds
                // isPaused already set and leaves resumeOnStart false.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);

                intent.putExtra("titulo", titu);

                intent.putExtra("desc", des);

                intent.putExtra("gif", g);

                intent.putExtra("video", v);

                Pause_4.this.startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only repeat that hiding, and the banner is loaded only when the monthly flag is
        // false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE); // Hide the ad banner
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE); // Hide the ad banner
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE); // Hide the ad banner
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView descanso = (TextView) findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        // Workout settings come from the default preferences, separate from PREF_FILE; "pito" and
        // "voz" count as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 70 seconds.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long l = 1000;
        // 70 seconds times 1000 gives 70 000 ms for the first timer.
        final long t = duration * l;

        ImageView infoAc = (ImageView)findViewById(R.id.buttonInfoClases);
        infoAc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Pauses the count while the giant-set info is open; only the continue button
                // restarts it afterwards.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_4.this);

            }
        });

        // The first timer gets the full 70 000 ms and a 100 ms step and starts at once; continue
        // replaces it with a timer of the same shape built from timeRemaining.
        countDownTimer = new CountDownTimer(t, 100) {

            public void onTick(long millisUntilFinished) {

                // A pause is noticed here, up to one step after a flag is set, so the display and
                // timeRemaining keep the last unpaused values.
                if (isPaused || isCanceled) {
                    // Stop this timer; resuming starts a new one from timeRemaining
                    cancel();
                }else{
                    // Integer division truncates: 69 999 ms shows 69, and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / l));

                    // With duration 70 the divisor is 700, so 70 000 ms gives 100, 35 000 ms gives
                    // 50 and anything under 700 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }

            // Whistle and speech each follow their own setting; the next exercise screen then
            // opens.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next exercise does not return here.
                Pause_4.this.finishAffinity();
            }

        }.start();

        final ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cuadro de dialogo.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                // Opening the exit dialog pauses the count; the dialog's continue button only
                // dismisses it, so the count restarts only from the screen's own continue control.
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView shareBtn = (ImageView) findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks the resume phrase, restarts the GIF and clears both flags before
                // building the new timer, because the new timer's ticks cancel themselves while
                // either flag is set.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before cancelling, so the new timer goes on from the last unpaused tick;
                // pressing continue while the count runs restarts it from that same point.
                long t = timeRemaining;

                // The old timer is cancelled so two timers never drive the display at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / l));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    // Same finishing path as the first timer; a change to one must be made to
                    // both.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        Pause_4.this.startActivity(intent);
                        Pause_4.this.overridePendingTransition(0, 0);

                        Pause_4.this.finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa2 = (ImageView)findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The pause phrase is spoken only when voice is enabled; the timer stops on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself and onStop, which runs
                // after finish, does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Going back opens MainActivity3 and announces ejercicio0Name; finish closes only
                // this screen, unlike the finishAffinity used when the count ends.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                Pause_4.this.startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                Pause_4.this.finish();
            }
        });
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead opens MainActivity4 at once, the same destination as the
                // countdown's end, with no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                Pause_4.this.finish();

            }
        });

        // The interstitial is built once and loaded here; onAdClosed loads a fresh one, so another
        // is ready for the next show call.
        mInterstitialAd = new InterstitialAd( this.getApplicationContext());
        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad_unit_id));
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
        // Restarts the GIF whenever the activity becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a continue press rebuilds the timer from timeRemaining and speaks the
            // resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is paused and flagged for resume; the timer is cancelled here
        // directly rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit confirmation and pauses the count.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Every request names the test device id; this runs once at creation and again after each
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers only create it
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it as the close and continue buttons
            // do, leaving the count paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ButtonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the level screen and stops the countdown through isCanceled. This
                    // The dialog is dismissed and this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled keeps onStop, run after finish, from arming
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner, called only when the monthly flag is false; the listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // The banner gets resume, pause and destroy even when hidden for subscribers, since
        // onCreate looks it up either way.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
