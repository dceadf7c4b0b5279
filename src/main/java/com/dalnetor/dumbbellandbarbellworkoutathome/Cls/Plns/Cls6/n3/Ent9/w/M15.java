/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * loaded from assets, then counts down 40 seconds with a text readout and a progress bar, and ends
 * with an optional whistle and spoken announcement. The continue, pause, back-arrow, close and
 * back-key handlers share the isPaused and isCanceled flags, which each timer tick checks before
 * cancelling itself. They also share timeRemaining, which the continue button uses to build a
 * fresh timer. A subscription flag in a private preference file decides whether ads appear, and
 * the "voz" and "pito" preferences gate speech and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.Clase6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.DialogInfoClases6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Created only near the end of onCreate; every use is inside click handlers or timer
     * callbacks, which run after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by the pause, info, share, close and back handlers; a running timer notices it at its
     * next tick and cancels itself, so the countdown stops within about 100 ms rather than at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, by the back arrow or a confirmed exit; cleared only by the
     * continue button.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds seen by the last tick, kept so the continue button can restart from
     * there; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds; also the divisor that scales remaining milliseconds to a
     * progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this named file, separate
     * from the default preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key never saved reads as false, so a user with no stored subscription is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so a read straight after sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11,
            ejer12, ejer13, ejer14,  ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown; only the continue button
        // resumes it.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        // Of the exercise icons, only ejer10 is given an image further down; ejer11 to ejer15 are
        // hidden.
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Buscar el GifImageView por su ID
        gifImageView = findViewById(R.id.gifImageView);
        // On an IOException the GIF view is left empty and the rest of the screen still works.
        try {
            // Carga tu GIF desde la carpeta assets
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies are needed because the anonymous listener below captures them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGifejercicio = ejercicioGif;
        final String finalVideoID = ejercicioVideo;
        LinearLayout info_trigger = findViewById(R.id.info);
        info_trigger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Reloads the same default preferences already assigned in onCreate; the detail
                // screen opens on top with the countdown paused.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif",  finalGifejercicio);
                intent.putExtra("video",  finalVideoID);
                startActivity(intent);
            }
        });

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only monthlyId decides here: when it is true the banner is hidden whatever the nested
        // checks return, and otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled first so two never tick at once, then a new one
                // counts from the saved timeRemaining. Example: paused after a tick at 23400 ms,
                // the new timer starts at 23400 and the display resumes at 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A tick arriving after pause or exit cancels this timer before touching
                        // the views, so timeRemaining keeps the value from the last tick before
                        // the flag was set.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                        // gives 50 and 399 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Defaults to true, so speech plays unless "voz" was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String str_sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str_sn);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag; the timer survives until its next tick cancels it.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str_sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str_sn);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Marks the run as cancelled, speaks the pause phrase joined to the exercise name with no
        // separator, then opens P15 without a transition animation and finishes this activity so
        // it leaves the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str_pausa = getResources().getString(R.string.pausa);
                    final String finalTitulo1 = ejercicioName;
                    ttsManager.initQueue(str_pausa + finalTitulo1);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The right arrow is hidden, so this screen offers no forward step.
        ImageView right = findViewById(R.id.right);
        right.setVisibility(View.GONE);

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown stays paused
                // whichever dialog button closes it.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before the timer starts below, since its first tick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction in which the bar fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds become 40000 ms, counted down in 100 ms ticks.
        long durationMillis = duration * 1000;
        // Same tick logic as the continue button's timer; both finish through onCountdownFinish.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Loaded here but shown only when the user confirms leaving in DialogCerrarRutina without
        // a monthly subscription.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so a later exit has a fresh ad requested.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same exit dialog as the close button
        // and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Called from either timer's onFinish; it empties the bar, puts the end text in the timer view
     * and stops the GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Whistle and spoken end announcement, each if enabled in the preferences.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str_ende = getResources().getString(R.string.end);
            ttsManager.initQueue(str_ende);
        }
    }

    private void requestNewInterstitial() {
        // Registers DEVICE_ID as a test device for this request; the banner request below is built
        // the same way.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when monthlyId is not set; both listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }
    /**
     * Constructing an instance builds and shows the dialog; no reference is kept, and its buttons
     * act on the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // No title and a transparent window background, so the dialog_cerrar_rutina layout
            // supplies the whole visible look.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button ok = dialog.findViewById(R.id.buttonSalir);
            Button cancel = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss; the countdown stays paused
            // until the continue control on the main screen is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the routine screen; this activity is finished at the end.
                    Intent n = new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class);
                    startActivity(n);
                    // As with the banner, only monthlyId matters: subscribers reach an empty
                    // nested branch, and everyone else gets the interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() makes any tick still pending cancel its
                    // timer instead of writing to the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner lifecycle calls; the view is assigned in onCreate.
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
        // Cancels the current timer so no tick or finish callback runs on a destroyed screen; only
        // the most recent timer reference is held.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
