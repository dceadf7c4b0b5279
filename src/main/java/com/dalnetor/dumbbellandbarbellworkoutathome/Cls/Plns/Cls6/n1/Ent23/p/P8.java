/*
 * Runs one timed exercise screen: it loads the exercise's GIF and texts, then runs a 40-second
 * countdown that updates a text and a rotated progress bar every 100 ms. When the countdown ends
 * it can whistle and speak, then opens M8. Pausing works through the shared flags isPaused and
 * isCanceled, which make the running timer cancel itself on its next tick. timeRemaining stores
 * the last tick so the continue button can start a new timer from that point, and onStop/onStart
 * use the same path to resume after the screen returns. Subscription flags in a private preference
 * file decide whether the banner and interstitial ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";  // Used for in app billing purchases
    /**
     * Mode 0 is the value of Context.MODE_PRIVATE, so this reader and the editor below open the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for any item id that has never been saved, so a missing entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes to disk before it returns, so a read made right after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String itemId,boolean value) {
        getPreferenceEditObject().putBoolean(itemId,value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;
    /**
     * Countdown length in seconds; onCreate sets it to 40, and both timers use it to scale the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;


    /**
     * isPaused and isCanceled are read in every onTick; setting either one makes the running timer
     * cancel itself on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart resumes only timers the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioGif;
    /**
     * Passed to every ad request built in this class, on both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(P8.this);
            }
        });

        // ejercicio0Name is spoken when the user moves back to M7, and ejercicioName is shown as
        // the title, spoken at the end and sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        // The shared layout has more exercise icons than this screen uses, so ejer11 to ejer15 are
        // removed from the layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed, the GIF view stays empty
            // and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // ejer8 gets the ic_ejercicios drawable tinted colorRojo; SRC_IN keeps the icon's shape
        // and replaces its colors.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView clase_imagen = findViewById(R.id.image);
        clase_imagen.setImageResource(R.drawable.clases_06);
        // Copies into local variables so the anonymous listener below can capture them.
        String titulonew = ejercicioName;
        String descnew = ejercicioDesc;
        String gifnew = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, and it stays paused until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                String titulo2 = titulonew;
                String desc2 = descnew;
                String gif2 = gifnew;
                String video2 = video;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);
            }
        });

        //BannerAd
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch. When it is true the banner is hidden, and the
        // biyearly and yearly lookups only hide it again. When it is false the banner ad is
        // requested.
        boolean isSubscriptionActive = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscriptionActive){
            mBottomBanner.setVisibility(View.GONE);
            isSubscriptionActive = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscriptionActive){
                mBottomBanner.setVisibility(View.GONE);
                isSubscriptionActive = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscriptionActive){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String ip_lengh = "40";
        // Sets the duration to 40, so the first timer below runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(ip_lengh);

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar so it draws from the opposite end.
        progressBar.setRotation(180);

        //MyCountDownTimer
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timer = duration * 1000;
        // Ticks every 100 ms, so pausing or cancelling takes effect within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds, so 39950 ms shows 39 and the last
                    // second shows 0.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    //Progress
                    int factor = duration * 10;
                    // With duration 40, factor is 400, so 40000 ms gives progress 100 and 20000 ms
                    // gives 50; the value falls in step with the time left.
                    int progress = (int) (millisUntilFinished / factor);
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself rather than skipping ticks, so a paused timer stops
                    // running; resuming always builds a new timer.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" preferences both default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String view = ejercicioName;
                    ttsManager.initQueue(view);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M8 does not return to this screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows first, then the GIF stops and the countdown pauses behind it;
                // closing the dialog does not resume the countdown.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser, and pauses
                // the countdown while the chooser is open.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The continue button is also clicked from onStart to resume after the screen was
                // stopped.
                if (sharedPref.getBoolean("voz", true)) {
                    String atras = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(atras);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the remaining time before the old timer is cancelled. If this button is
                // pressed while the countdown is running, the timer restarts from the last tick's
                // value.
                long temp = timeRemaining;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer so that two timers never tick at once and both reach
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remainder, so the progress bar continues from where it stopped.
                countDownTimer = new CountDownTimer(temp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            //Progress
                            int factor = duration * 10;
                            int progress = (int) (millisUntilFinished / factor);
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's, this finish checks "voz" before speaking the name
                        // and "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String view = ejercicioName;
                            ttsManager.initQueue(view);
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
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself, and timeRemaining keeps that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String atras = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(atras);
                }
            }
        });

        ImageView imageone = findViewById(R.id.left);
        imageone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the timer for good, so its onFinish
                // cannot also open M8 after this screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String atras = ejercicio0Name;
                    ttsManager.initQueue(atras);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so activities below this one stay in
                // the task.
                finish();
            }
        });

        ImageView imagethree = findViewById(R.id.right);
        // Skips forward: it stops the countdown and opens M8 at once, the same target the timer's
        // onFinish opens.
        imagethree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String atras = ejercicioName;
                    ttsManager.initQueue(atras);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, another ad is requested so one can be ready for
        // the next show().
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
        // Also runs on first launch, after onCreate, when resumeOnStart is still false, so only
        // the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so a resumed timer speaks and starts
            // from timeRemaining the same way as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user had paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so the timer cannot finish and
            // open M8 while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so creating an instance is
     * enough to display it; no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this task's activities, then opens Clase6Nivel1Entreno23. When the
                    // monthly subscription flag is false it also shows the interstitial ad.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class);
                    startActivity(intent);
                    boolean isSubscriptionActive = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isSubscriptionActive){
                        isSubscriptionActive = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isSubscriptionActive){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Stops any timer still running so its onFinish cannot open M8 after leaving.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown, as the
        // close button does.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time, marked with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        //BannerAd
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and both callbacks are empty, so ad events change
        // nothing here.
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
        // The banner is paused, resumed and destroyed with the activity even when it was hidden
        // for subscribers.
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
}
