/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 40 seconds on a text view and a progress bar, and at the end plays a
 * whistle and speaks a phrase when the matching preferences allow. The pause, resume, back, close,
 * share and info controls work through two shared flags, isPaused and isCanceled, which the timer
 * reads on each tick. A paused timer cancels itself and leaves the last remaining time in
 * timeRemaining, and resume builds a new timer from that value. Subscription flags kept in a
 * separate preference file decide whether the banner is loaded and whether the interstitial is
 * shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on both ad requests built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The progress formula divides by duration times ten, so the bar
     * runs on a 0 to 100 scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back controls. The next timer tick sees it and
     * cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, by the back arrow or the exit dialog, and cleared only by the
     * resume button.
     */
    private boolean isCanceled = false;
    ImageView ejer14, ejer15, ejer11, ejer12, ejer13, ejer8, ejer9, ejer10;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last live tick, which resume uses as its new start. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Mode 0 is private mode, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keyFlag, false);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time the call returns.
     */
    public void saveSubscribeItemValueToPref(String Id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno17(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // ejer11 to ejer15 are hidden, and ejer10 gets an icon below. ejer8 and ejer9 keep
        // whatever state the layout gives them.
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

        TextView exercicioname= findViewById(R.id.titulo);
        exercicioname.setText(ejercicioName);
        ImageView cls= findViewById(R.id.image);
        cls.setImageResource(R.drawable.clases_06);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes. On an IOException
        // the view is left without frames, and the rest of setup, including the timer, still runs.
        try {
            byte[] decoded = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decoded);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // The info listener captures these final local copies, so the detail screen gets the
        // values as they stand at this point.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under the keys it reads.
                Intent startIntent = new Intent(M15.this, DetailActCls.class);
                startIntent.putExtra("titulo", title);
                startIntent.putExtra("desc", desc);
                startIntent.putExtra("gif", gif);
                startIntent.putExtra("video", video);
                startActivity(startIntent);
            }
        });
        ImageView toolOne = findViewById(R.id.ejer10);
        toolOne.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This parses to 40, so the first timer runs for 40 000 ms.
        int durationInSeconds =Integer.parseInt("40") ;
        duration = durationInSeconds;


        // Subscribers get no banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch. When it is true, the banner is hidden and the
        // nested checks leave it hidden. When it is false, the banner is loaded through
        // setUpBottomBanner.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer starts, so its first tick updates
                // the views instead of cancelling at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This cancels any earlier timer and starts a new one from the remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not the full duration, so a paused
                // exercise continues from the value its last live tick stored.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // voz defaults to true, so the resume phrase is spoken unless the user has turned
                // speech off.
                if (sharedPref.getBoolean("voz", true)) {
                    String Restart = getResources().getString(R.string.sn_weiter);
                    String text = Restart;
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    String text = pause;
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here. Its next tick, within about 100 ms, sees
                // isPaused and cancels itself without touching timeRemaining.
                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that any further tick cancels the timer instead of writing
                // to the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    String text = pause + ejercicio;
                    ttsManager.initQueue(text);
                }
                // Opens the P15 screen with no transition animation and finishes this one, so back
                // from there does not return here.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView adelante = findViewById(R.id.right);
        // Forward navigation is hidden on this screen.
        adelante.setVisibility(View.GONE);
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown and the countdown paused. Dismissing the dialog without
                // leaving keeps isPaused set, so the timer stays stopped until resume is pressed.
                new DialogCerrarRutina(M15.this);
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
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // These views must be assigned before the timer starts below, because its onTick writes to
        // them. The 180-degree rotation reverses the direction in which the bar shrinks.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The click listeners above only reach ttsManager when clicked, and by then this
        // assignment has run.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run of the countdown, 40 * 1000 = 40 000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(durationInSeconds * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 and 30 000 ms left, the text shows 30 and the bar is set to
                    // 30 000 / 400 = 75. At 40 000 ms the bar is at 100.
                    int progress = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(progress);
                    // Stored only on live ticks, so after a pause it holds the last value shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // The interstitial is prepared here so the exit dialog can show it. The listener requests
        // a fresh ad each time one is closed.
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
        // The GIF animates while the activity is visible, and onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish. The bar is zeroed and the timer text is replaced by
     * the end string. The whistle plays when pito is on and the end string is spoken when voz is
     * on, and both settings default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Called once at setup and again from onAdClosed, so each shown ad is followed by a new load
     * request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Reached only when the monthly flag is false. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused along with the activity, guarded by a null check.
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
        // Cancels the timer currently held in countDownTimer, which after a resume is the newest
        // one.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows the exit dialog in its constructor. Callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog alertDialog = new Dialog(context);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back dismisses the dialog just like the close icon, and the
            // activity stays paused.
            alertDialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = alertDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = alertDialog.findViewById(R.id.buttonSalir);
            Button buttonReanudar = alertDialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Leaving opens the routine screen and shows the interstitial when the monthly
                    // flag is false. It then marks the countdown canceled, dismisses the dialog
                    // and finishes this activity.
                    Intent startIntent = new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class);
                    startActivity(startIntent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    alertDialog.dismiss();
                    finish();
                }
            });

            // Continuing here only closes the dialog. The countdown restarts only through the
            // resume button on the screen.
            buttonReanudar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

}
