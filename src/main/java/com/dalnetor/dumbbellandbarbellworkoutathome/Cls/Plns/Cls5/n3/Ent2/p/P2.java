/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds on a progress bar and a text field, then
 * plays a whistle, speaks the next name and moves on to M2. The pause, info, detail, share, close
 * and back controls stop the GIF and set isPaused, and the running CountDownTimer cancels itself
 * on its next tick when it sees that flag. Tapping continuar builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to hold a running countdown while the screen
 * is hidden and to restart it on return. Subscription booleans in the MyPrfDB file decide whether
 * the banner loads and whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity  {

    /**
     * Private preferences file that holds the subscription booleans, keyed by the ids in
     * SubsActivity; it is read and written only through the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device id to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; onTick also uses it as the base of the progress divisor.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the controls that halt the countdown; each tick reads it and cancels the timer, so a
     * stop takes effect on the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left by the left, right or exit buttons; together with isPaused
     * it stops onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; continuar restarts from this value, and it
     * stays zero until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a countdown was actually running, and consumed once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItem, value);
        // commit writes synchronously and returns only after the change is stored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button halts the GIF and the countdown before it opens the info dialog; only
        // continuar restarts the timer.
        ImageView b = (ImageView)findViewById(R.id.buttonInfoClases);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(P2.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M1, and ejercicioName when the countdown
        // ends or when skipping forward to M2.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the view stays without an
        // animation; the countdown still runs.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView lv = findViewById(R.id.ejer2);
        lv.setImageResource(R.drawable.ic_ejercicios);
        lv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_05);

        // Final copies that the click listener below sends to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout lay = findViewById(R.id.info);
        lay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives four string extras under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // The layout is shared with other screens, so these five indicator images are hidden here.
        ImageView lv11 = (ImageView)findViewById(R.id.ejer11);
        lv11.setVisibility(View.GONE);
        ImageView lv12 = (ImageView)findViewById(R.id.ejer12);
        lv12.setVisibility(View.GONE);
        ImageView lv13 = (ImageView)findViewById(R.id.ejer13);
        lv13.setVisibility(View.GONE);
        ImageView lv14 = (ImageView)findViewById(R.id.ejer14);
        lv14.setVisibility(View.GONE);
        ImageView lv15 = (ImageView)findViewById(R.id.ejer15);
        lv15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden, and the nested biyearly and yearly
        // checks only repeat that same hide. So only the monthly flag chooses between hiding the
        // banner and loading an ad.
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

        TextView mTextView = findViewById(R.id.textPausa);
        mTextView.setText(R.string.preparate);

        // The sound and voice switches "pito" and "voz" are read from the default preferences, not
        // from MyPrfDB.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is set up before the timer starts, so the timer's finish and the buttons
        // can queue speech.
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, with a tick every 100 ms.
        int myduration = 1000 * duration;
        countDownTimer = new CountDownTimer(myduration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The timer cannot be stopped from outside here, so it stops itself on the first
                // tick after a pause flag is set, and timeRemaining keeps the value from the tick
                // before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39, and the last second reads
                    // 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor duration*10 is 400, so 40000 ms gives progress 100, 20000 ms
                    // gives 50 and 399 ms gives 0, making the value a percentage of the full run.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the voice play until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Any activities below this one with the same affinity are closed by
                // finishAffinity, so M2 starts without this screen under it, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView x = findViewById(R.id.buttonClose);
        x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView c = findViewById(R.id.buttonShare);
        c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resuming announces itself with sn_weiter when voice is on; this also happens
                // when onStart resumes the countdown by a simulated click.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any previous timer is cancelled first, so two timers never tick against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from the full duration. If
                // continuar is tapped while the countdown is running, it restarts from the last
                // tick value, losing under 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this one checks "voz" before speaking the name and
                    // "pito" before the whistle.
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
                        Intent i = new Intent(P2.this, M2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The countdown stops on its next tick because of the flag; it does not finish and
                // does not navigate until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so onStop does not arm a resume for an activity that is
                // being finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips straight to M2 without waiting for the countdown, and speaks the same name
                // that onFinish would speak.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // After an interstitial is closed, a new one is requested, so a loaded ad is ready for the
        // next exit.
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
        // The GIF restarts on every start regardless of isPaused. A countdown paused by onStop
        // resumes; one the user paused stays paused until continuar is tapped.
        gifImageView.startAnimation();
        // Resuming goes through the continuar click handler, so it uses the same restart from
        // timeRemaining and the same spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets suspended; one the user already paused stays
        // untouched, so onStart leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, rather than waiting for the next tick, stops the countdown at once
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves the screen by itself; it halts the countdown
        // and asks through the close dialog.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The banner gets its own request, built with the same test device id as the interstitial;
        // both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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

        // Forwards the activity lifecycle to the banner; the null checks guard the case where the
        // view was never assigned.
        if (mBottomBanner != null) { // Bottom Banner
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) { // Bottom Banner
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) { // Bottom Banner
            mBottomBanner.destroy();
        }
    }

    /**
     * The dialog is built and shown inside the constructor, and callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed by Back or by a tap outside it, and
            // the countdown then stays paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView b = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button s = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button c = (Button) mDialog.findViewById(R.id.buttonContinuar);

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting finishes the whole affinity stack and opens C5N3E2. The interstitial
                    // is shown unless the monthly flag is true; the inner checks change nothing.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left, so the onStop that follows does not arm a resume.
                    isCanceled = true;
                }
            });

            // Dismissing does not restart the countdown; the user must still tap continuar.
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Loads the interstitial with a new request each time; the onAdClosed listener calls this
        // again after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
