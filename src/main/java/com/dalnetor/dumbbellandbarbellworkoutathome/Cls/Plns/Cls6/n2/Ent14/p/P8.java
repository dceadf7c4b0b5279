/*
 * A timed exercise screen. It plays a GIF from assets, runs a 55-second countdown with a progress
 * bar and, when the time runs out, opens M8 after an optional whistle and spoken name. Pause,
 * continue, lifecycle and navigation all work through three shared values: isPaused and isCanceled
 * make the running timer cancel itself on its next tick, and timeRemaining holds the last time
 * shown so that continue can build a fresh timer from it. onStop pauses a running countdown and
 * sets resumeOnStart, and onStart then replays the continue button. Banner and interstitial ads
 * are set up unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Name of the preference file that getPreferenceObject and getPreferenceEditObject read and
     * write; it is separate from the default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request built in requestNewInterstitial and setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. The progress divisor is also derived from it, so changing it
     * changes both the timer length and the progress scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * When set, the next onTick of whichever timer is running cancels that timer instead of
     * updating the screen. The pause, info, share, close and back actions set it; continue clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so that the countdown stops and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop paused a running countdown, so that onStart restarts it exactly once.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // shared preferences holding the subscription state
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Any key that was never saved reads as false, so the user counts as unsubscribed by
        // default.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation never recreates the activity and never restarts the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses both the animation and the countdown before the info dialog opens; the
                // timer stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno14 dialogInfoClases = new DialogInfoClases6Nivel2Entreno14(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        ejer11=findViewById(R.id.ejer11);
        ejer12=findViewById(R.id.ejer12);
        ejer13=findViewById(R.id.ejer13);
        ejer14=findViewById(R.id.ejer14);
        ejer15=findViewById(R.id.ejer15);
        // Hides the unused exercise icons ejer11 to ejer15 in the shared layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF file from assets into memory. If the asset cannot be opened, the
            // exception is swallowed and the view stays empty while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // ignore
        }

        ImageView ejercicios = findViewById(R.id.ejer8);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // Marks the ejer8 slot as the current exercise by tinting its icon red.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView implementos = findViewById(R.id.image);
        implementos.setImageResource(R.drawable.clases_06);

        // open the detail activity on click
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P8.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        // ads code
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. The nested biyearly and yearly
        // checks just set the same GONE state again, so a user with only a yearly flag still gets
        // the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        // The label shows the preparation string, although the countdown below starts immediately.
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 55, so the timer below runs 55000 ms and ticks every 100 ms.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer is created and started at once. Ticks only update the screen while it is
        // neither paused nor canceled.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down: 54999 ms left displays as
                    // 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the time left onto 0–100: with 55 s the divisor
                    // is 550, so 55000 ms gives 100 and 27500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause is detected here, up to 100 ms after the flag was set. timeRemaining
                    // keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {

                // Both settings default to true, so the whistle and voice are on until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                final Intent myIntent = new Intent(P8.this, M8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the earlier ones in its task, so back
                // from M8 does not return through the finished exercises.
                finishAffinity();
            }
        }.start();

        // Show confirmation dialog when clicking on close button.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogCerrarRutina constructor builds and shows the dialog itself. The
                // countdown is paused at the same time and restarts only through continue.
                DialogCerrarRutina sCD = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Show share dialog when clicking on share button.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The share chooser opens with the countdown paused, so returning from it does not
                // resume the timer automatically.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Set continue button - starts a new timer with the remaining time
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume before the new timer starts, when voice is enabled.
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it straight away.
                isCanceled = false;

                // Copies the time left at the last unpaused tick. For example, pausing at 30400 ms
                // restarts a 30400 ms timer, which shows 30 and progress 55 (30400/550).
                long originalTime = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is canceled explicitly so that two timers never tick at once.
                    // It may already have canceled itself on a paused tick.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(originalTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar resumes at the
                            // same point rather than refilling from 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Does the same as the first timer's onFinish: optional whistle and spoken
                    // name, then M8, closing the earlier activities.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        final Intent myIntent = new Intent(P8.this, M8.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        // Set pause button
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the time for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // go to previous exercise
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the countdown and keeps onStop from scheduling a resume while
                // this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The voice announces ejercicio0Name when going back, while the forward path
                    // and timer completion announce ejercicioName.
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                final Intent myIntent = new Intent(P8.this, M7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike timer completion, finish() closes only this activity, so earlier
                // exercises stay on the back stack.
                finish();
            }
        });

        // go to next exercise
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
                final Intent myIntent = new Intent(P8.this, M8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Skipping ahead opens M8 without waiting for the countdown and leaves earlier
                // activities open.
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String adUnit = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnit);
        mInterstitialAd.isLoaded();
        // A closed interstitial cannot be shown again, so a new one is requested as soon as the
        // current one is dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial early, so it may be ready when the user leaves through the
        // close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue button reuses its logic: it speaks the resume text when voice
            // is on and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so no tick or onFinish
            // fires while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        DialogCerrarRutina sCD = new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest;
        // Build the interstitial ad request
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Replaces any ad the interstitial has already loaded with a new request.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // Build the bottom banner ad request
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner loads only on this path, that is, only when the monthly flag is false.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner work follows the activity lifecycle; the null check covers a layout without
            // the banner view.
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
     * Builds and shows the leave-workout confirmation entirely inside its constructor, so callers
     * never need to keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it the same way as the
            // close and continue buttons: the countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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
                    // Closes this activity and the earlier ones in its task, then opens
                    // Clase6Nivel2Entreno14.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));

                    // ads code
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as canceled, so the paused timer never resumes and
                    // onStop does not schedule a restart while the activity closes.
                    isCanceled = true;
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
}
