/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a GIF loaded from assets
 * and a 20-second countdown as whole seconds and a progress bar, then opens P2. Pausing, dialogs,
 * navigation and onStop only set the shared isPaused and isCanceled flags; the next timer tick
 * sees them and cancels the timer, while timeRemaining keeps the last running value. The continuar
 * button starts a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to do
 * this automatically after the activity was hidden mid-count. Spoken cues through TTSManager and a
 * whistle depend on the "voz" and "pito" flags in the default preferences, while subscription
 * flags in a separate preference file decide whether the banner and the interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {


    /**
     * Stays null until near the end of onCreate; the click handlers that call it can only run
     * after onCreate has returned, so they see the initialized manager.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * The ad request builders below pass this same string as a literal instead of using the
     * constant.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id with no stored value reads as false, so the user counts as not subscribed for
     * it.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    //TIMER
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that leaves or interrupts the count; onTick and onStop both test these
     * flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first running tick and is written only while neither flag is set, so it
     * holds the milliseconds left when the count was stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the timer was still running, so onStart resumes the count only after
     * an automatic stop and not after a user pause.
     */
    private boolean resumeOnStart = false;

    //ACTIVIDAD
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait orientation keeps rotation from recreating the activity, which would
        // start a new timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //INFORMACION
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the GIF and the count; neither resumes by itself,
                // so the user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno4(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        ejercicioNext = getResources().getString(R.string.z33);

        //IMAGE
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        //TITULO
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is ignored and the view is left
        // without a GIF; the later start and stop calls still run on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //INFO

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four values of this exercise; the count stays
                // paused while it is shown and when the user returns.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //CONFIGURACION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //VALORES DIFERENTES DEL TIMER
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //ADBANNER
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: when it is set the banner is hidden, and the
            // nested checks leave it hidden either way.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Without the monthly flag the banner loads an ad.
            setUpBottomBanner();
        }

        //TIMER
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears both flags so the ticks of the new timer update the views again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field duration, which is why the progress formula below
                // names M1.this.duration.
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer is cancelled first, so two timers never write the views at
                // once.
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same scale as the first timer: with a 20-second field duration,
                            // 10000 ms left gives 10000 / 200 = 50.
                            int progress = (int) (millisUntilFinished / (M1.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    final String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }

            }
        });

        //PARAR EL GIF
        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag stops the count, so the timer keeps running until its next tick
                // calls cancel().
                gifImageView.stopAnimation();

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;

            }
        });

        //BOTON ATRAS
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the count besides pausing it; the dialog leaves both flags set unless
                // the user presses continuar afterwards.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //BOTON SIGUIENTE
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count is stopped and P2 is opened without finishing this activity, unlike
                // onCountdownFinish, which finishes it.
                isPaused = true;
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause text followed by the name of the next exercise in one
                    // queued call.
                    final String pause = getResources().getString(R.string.pausa);
                    final String ejercicionext = ejercicioNext;
                    ttsManager.initQueue(pause + ejercicionext);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        //BOTON DE CIERRE
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back button, but it sets only isPaused; either flag stops the next
                // tick.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store page of the app as plain text through the system chooser; the
                // count stays paused afterwards.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //CONFIGURACION DE VALORES DEL TIMER
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar a half turn mirrors the direction in which it fills and drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        // The manager is created before the first timer so that voice cues from the buttons and
        // from onCountdownFinish find it ready.
        ttsManager.init(this);

        //MANEJO EL TIEMPO
        long millis = duration * 1000;

        //INICIO DE CUENTA ATRAS
        countDownTimer = new CountDownTimer(millis, 100) {

            // The starting length is the field duration of 20 seconds times 1000, giving 20000 ms,
            // and ticks come every 100 ms.
            public void onTick(long millisUntilFinished) {

                // Pause and cancel work only through these flags, so the timer keeps running for up
                // to one 100 ms tick before cancel() stops it. timeRemaining keeps the last value
                // set while it was running.
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds: 19999 ms left shows as 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration * 10 = 200, so 20000 ms left gives 100 and the value
                    // falls to 0 as the count ends.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {
                // Runs only when the count reaches its end without being cancelled first.
                onCountdownFinish();

            }

        }.start();

        //ADINTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a later show has a fresh
        // ad to use.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial starts loading while the exercise runs, so it can be ready when
        // the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the activity becomes visible, even when the count is still
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is stopped and marked for resuming, so a pause made
        // by the user stays in place after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the count at once instead of waiting for the next tick to
            // see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the exit dialog and pauses the count.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick may have left some progress shown, so the bar is set to empty before
        // leaving.
        progressBar.setProgress(0);

        //PITIDO
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and voice both default to on when the user has stored no choice.
            SoundPool.playWhistle(getApplicationContext());
        }

        //VOZ
        if (sharedPref.getBoolean("voz", true)) {
            final String pause = getResources().getString(R.string.pausa);
            final String ejercicionext = ejercicioNext;
            ttsManager.initQueue(pause + ejercicionext);
        }


        //CARGA LA SIGUIENTE ACTIVIDAD
        //CAMBIA DE ACTIVIDAD
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //ADBANNER
    private void setUpBottomBanner() {
        // Same request shape as the interstitial, with the test device string written out.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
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
        // The banner follows the activity lifecycle so it is paused, resumed and destroyed with
        // it; the null check covers a layout without that view.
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

    //ADINTERSTICIAL+++++++++++++++++++++++++++++++++++++++
    private void requestNewInterstitial() {
        // Builds a fresh request on every call, once at creation and again after each close of the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOG DE CIERRE DE RUTINA+++++++++++++++++++++++++
    private class DialogCerrarRutina {
        /**
         * Creating an instance shows the dialog at once; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog like the two dismiss buttons, leaving
            // the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed and M1 finished at the end of this handler.
                    startActivity(new Intent(getApplicationContext(), C5N3E4.class));

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true the nested checks show nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the count as cancelled before finishing, so a tick arriving before the
                    // activity is gone cancels the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Closing with continuar does not restart the count; the activity continuar button
            // must be pressed for that.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is shown last, after all three buttons have their listeners.
            dialog.show();
        }
    }
//FIN DIALOG DE CIERRE DE RUTINA++++++++++++++++++++++
//FIN ADINTERSTICIAL+++++++++++++++++++++++++++++++++++
}
