/*
 * Runs a ten-second countdown before an exercise. It shows the exercise title and a looping GIF,
 * and counts down with digits and a progress bar. At the end it whistles or speaks if the settings
 * allow, then opens M4. The timer and the button handlers share only the isPaused, isCanceled and
 * timeRemaining fields: handlers set the flags, the timer's next tick cancels itself, and the play
 * button builds a new timer from the saved remaining time. onStop pauses a running countdown,
 * onStart resumes it through the play button, and ads load unless the monthlyId subscription flag
 * is stored true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Subscription flags live in the file named by PREF_FILE, opened with mode 0. This is separate
     * from the default preferences, which hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id that was never saved, so a user with no stored purchase gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private GifImageView gifImageView;

    /**
     * Initialised in onCreate and used only through initQueue, to speak titles and the pause and
     * resume phrases.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Handlers set isPaused, and only the play button clears it. isCanceled is set when the user
     * leaves for another screen, so a pending tick stops instead of updating views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The play button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, which also scales the progress formula in onTick.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonRutina = findViewById(R.id.buttonInfoClases);
        buttonRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the screen before the info dialog
                // opens. The timer cancels itself on its next tick rather than here.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno10 dialogRutina = new DialogInfoClases5Nivel3Entreno10(P4.this);

            }
        });

        // The left button speaks ejercicio0Name, while the timer's end and the right button speak
        // ejercicioName.
        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView ejer = findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // cannot be opened, the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView image4 = findViewById(R.id.ejer4);
        image4.setImageResource(R.drawable.ic_ejercicios);
        image4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout clickableInfo = findViewById(R.id.info);
        // These final copies fix the values the detail screen receives when the listener is set
        // up.
        final String title2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        clickableInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A stored true monthlyId flag hides the banner. When that flag is false the banner loads,
        // whatever the biyearly and yearly flags hold.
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
        
        TextView text2 = findViewById(R.id.textPausa);
        text2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);
        // Ten seconds, so the first timer starts at 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it shrink toward the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Inicializar objeto de elementos hablados
        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        long count = duration * 1000;

        // Ticks every 100 ms, counting down from count.
        countDownTimer = new CountDownTimer(count, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer leaves the views alone and cancels itself, so
                // timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 scales the time left to 0–100. With duration 10,
                    // 10000 ms gives 100, 5000 ms gives 50 and 99 ms gives 0. The digits show
                    // whole seconds, so 999 ms displays "0".
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound settings count as on when the user never saved them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = ejercicioName;
                    ttsManager.initQueue(title2);
                }

                progressBar.setProgress(0);

                // Calling finishAffinity after starting M4 closes this screen and the activities
                // below it in the task, so back cannot return into the countdown.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing alongside it holds the
                // countdown while the user decides.
                new DialogCerrarRutina (P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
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

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button resumes after a manual pause and also, through onStart, after
                // the activity was stopped.
                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last saved tick instead of restarting the
                // old one, which is cancelled first.
                long count = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer uses the same tick and finish logic as the first one but counts from
                // the saved timeRemaining. For example, if paused at 6300 ms, it first shows "6"
                // with progress 6300 / 100 = 63.
                countDownTimer = new CountDownTimer(count, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String title2 = ejercicioName;
                            ttsManager.initQueue(title2);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag, and the timer cancels itself on its next tick, roughly
                // 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title2);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes the still-scheduled timer cancel itself
                // on its next tick instead of counting on after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = ejercicio0Name;
                    ttsManager.initQueue(title2);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = ejercicioName;
                    ttsManager.initQueue(title2);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // The interstitial is requested now so it can be shown when the user exits through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();
        // Requesting a new ad after each close keeps one loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the play button reuses its resume logic. It clears both flags, speaks the
            // resume phrase if "voz" is on, and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resumption, so one the user paused
        // stays paused after returning. The timer is cancelled here directly, since no tick may
        // arrive to do it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBB = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBB);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity's lifecycle.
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

    /**
     * Close-confirmation dialog. Constructing an instance builds and shows it immediately.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it, and the
            // countdown then stays paused until the play button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities and opens C5N3E10. The interstitial is shown
                    // only when the monthlyId flag is false, and isCanceled keeps the old timer
                    // from doing further work.
                    finishAffinity();
                    startActivity(new Intent(P4.this.getApplicationContext(), C5N3E10.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else
                        mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; isPaused stays true until the play
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
