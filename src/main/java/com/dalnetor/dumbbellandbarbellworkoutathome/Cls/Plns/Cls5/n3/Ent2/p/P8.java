/*
 * Runs one timed exercise step: it shows the exercise's title and looping GIF, counts down 40
 * seconds on a rotated progress bar, then starts M8. When it moves on, it plays a whistle and
 * speaks this screen's exercise name, if the "pito" and "voz" preferences allow. The countdown is
 * driven by two shared flags, isPaused and isCanceled. The pause, info, share, close, back and
 * arrow actions set them, and the running timer then cancels itself on its next tick, leaving
 * timeRemaining at the last value shown. Tapping continuar builds a new timer from timeRemaining,
 * and onStart triggers the same tap after onStop has stopped a running countdown. Subscription
 * flags in the "MyPrfDB" preferences decide whether the bottom banner loads and whether an
 * interstitial is shown on leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    /**
     * Opens "MyPrfDB" in mode 0 (private) through the application context, so every call reads the
     * same file whichever activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any item never saved, so a device with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously before returning; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;



    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Both flags are read on each timer tick; if either is true, the running timer cancels itself
     * instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished recorded by a running tick, and continuar restarts from
     * this value; it stays 0 until such a tick happens.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart once it
     * has resumed it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused so the countdown halts on its next tick; the
                // dialog object is built with this activity as its context.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno2 newDialog = new DialogInfoClases5Nivel3Entreno2(P8.this);
            }
        });


        // Spoken when the left button steps back to M7.
        ejercicio0Name = getResources().getString(R.string.z102);

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, read below into GIF bytes and also handed to the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory with IOUtils before being given to the view. If
        // opening or reading throws IOException, the catch does nothing, and the screen goes on
        // without an animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ic8 = findViewById(R.id.ejer8);
        ic8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN fills the drawable's shape with colorRojo alone.
        ic8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final locals snapshot the exercise values for the click listener, so later changes to
        // the fields would not reach the intent.
        final String titulo3 = ejercicioName;
        final String desc3 = ejercicioDesc;
        final String gif3 = ejercicioGif;
        final String video3 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the title, description, GIF asset name and video id as
                // string extras under these four keys. The countdown stays paused after returning,
                // because isPaused is already true when onStop runs.
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo3);
                intent.putExtra("desc", desc3);
                intent.putExtra("gif", gif3);
                intent.putExtra("video", video3);
                startActivity(intent);
            }
        });



        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true. The biyearly and yearly checks
        // run only in that case, so with monthly false the banner loads whatever those two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }

            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sets 40 seconds for this exercise; the value feeds both the timer length and the
        // progress scaling.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so its fill runs from the opposite end as the remaining time
        // shrinks.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);



        ttsManager = new TTSManager();
        // Initialised with this activity before any initQueue call made by the timer or the
        // buttons.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, ticking every 100 ms.
        long milliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the last second before
                    // finishing shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the total duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400: 20000 ms left gives 50, 39999 ms gives
                    // 99.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel takes effect here on the next tick rather than at once;
                    // timeRemaining keeps the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both preferences default to true, so the whistle and speech play unless turned
                // off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // finishAffinity after starting M8 closes this activity and those below it in the
                // task, so back from M8 does not return to earlier steps.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stays paused if this dialog is dismissed, until continuar is
                // tapped.
                DialogCerrarRutina miDialogo = new DialogCerrarRutina();
                miDialogo.Showme(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the countdown is left paused on
                // return.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // The sn_weiter phrase is spoken on every resume, including the automatic one from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is replaced, so the new one starts from the last
                // displayed value: 23400 ms continues as 23 on screen with progress 58.
                final long timeleft = timeRemaining;
                // Cancels the existing timer so two never tick at once, even when continuar is
                // tapped while one is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeleft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scaled by the full duration, not timeleft, so the bar carries on
                            // from where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's, this finish follows the "pito" and "voz" preferences.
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


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current timer object is left in place; continuar replaces it with a new one.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isCanceled as well, so a following onStop does not mark the countdown for
                // resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Only this activity is finished, unlike the timer's finish, which uses
                // finishAffinity.
                Intent n = new Intent(P8.this, M7.class);
                startActivity(n);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent n = new Intent(P8.this, M8.class);
                startActivity(n);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // One interstitial is created per screen with the application context and loaded at the
        // end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Reloads after each close so a later exit can show a fresh ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every onStart whatever isPaused says; a countdown paused by
        // onStop resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        // performClick goes through the continuar listener, so resuming also replays the spoken
        // cue and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
}

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked; one already paused or canceled keeps
        // its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is non-null here, since onCreate always assigns it.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    /**
     * Each Showme call builds and shows a new Dialog for the exit confirmation.
     */
    private class DialogCerrarRutina {
        private void Showme(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes it like the close button does, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity first clears this and the earlier activities of the task,
                    // then C5N3E2 is started as the screen to land on.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));

                    // As with the banner, only the monthly flag decides here: when it is false,
                    // the interstitial is shown whatever the biyearly and yearly flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        }
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        }
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set after leaving, so any tick still pending cancels the timer.
                    isCanceled = true;


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing alone does not resume the countdown; the user must tap continuar.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed(){
        // Back shows the exit dialog instead of leaving, and pauses the countdown meanwhile.
        DialogCerrarRutina miDialogo = new DialogCerrarRutina();
        miDialogo.Showme(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; it loads the banner with DEVICE_ID added as
        // a test device.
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
        // Forwards the activity's lifecycle to the banner. The banner is assigned in onCreate even
        // when hidden, so these calls reach a hidden banner as well.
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

    private void requestNewInterstitial() {
        // Builds a new request for each load, both at start and after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
