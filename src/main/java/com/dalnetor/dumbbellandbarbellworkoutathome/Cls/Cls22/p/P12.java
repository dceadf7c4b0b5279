/*
 * Runs one timed exercise screen. It shows a GIF read from assets and counts 50 seconds down on a
 * text view and a progress bar. When the count ends it plays a whistle and speaks the exercise
 * name as the default preferences allow, then opens M12 and finishes the task's activities. The
 * isPaused and isCanceled flags are shared by every button, the lifecycle methods and the running
 * CountDownTimer, which cancels itself on its next tick once either is set; continuar builds a
 * fresh timer from the saved timeRemaining, and onStop and onStart use resumeOnStart to pause and
 * resume a running count. Banner and interstitial ads are set up unless the monthly subscription
 * flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class P12 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject(){

        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * A key that was never saved reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor  = getPreferenceEditObject();
        // commit() writes synchronously before returning; its boolean result is not checked.
        editor.putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests below, so the device with this id is registered
     * as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is only spoken when moving back with the left button; the other four fill the
     * title, the GIF and the extras sent to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;  //conteo pausado por el usuario
    private boolean isCanceled = false;  //CountDownTimer cancelado

    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Milliseconds left at the last drawn tick; continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, and consumed once by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z72);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // Asset file name, read whole into a byte array below and also passed on as the "gif"
        // extra.
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // If the asset cannot be opened or read, the exception is dropped and the rest of
            // onCreate runs without the animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView ejercicio = findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_22);

        // Final local copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the timer cancel itself on its next tick; since the flag
                // is already true when this screen stops, onStop does not arm resumeOnStart and
                // the count stays paused on return until continuar is tapped.
                isPaused = true;

                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the new object is not kept.
                new DialogInfoClases22NoEquip(P12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Inicializar bottom banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //El usuario se ha suscrito a mensual
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //El usuario se ha suscrito a semestral
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //El usuario se ha suscrito a anual
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Cuenta atrás antes del ejercicio

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it gives the 50 000 ms start value and the divisor for the
        // progress value below.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees, so its fill is drawn from the opposite side as the
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Run the timer
        long millis = (long) duration * 1000;

        // Starts at duration * 1000 = 50 000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long timeRemaining) {

                // Each tick checks the flags, and the timer stops itself once one is set.
                if (isPaused || isCanceled) {
                    //CANCELAR  ie. cancel the timer
                    cancel();
                } else {
                    // Integer division truncates, so 24 950 ms shows as 24.
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // With duration 50 the divisor is 500: 50 000 ms gives 100, 25 000 ms gives
                    // 50, and anything under 500 ms gives 0.
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    P12.this.timeRemaining = timeRemaining; //Save this timer value
                }
            }

            public void onFinish() {
                // Both sound settings default to true when they were never saved.
                final boolean whistleSound = sharedPref.getBoolean("pito", true);
                if (whistleSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                final boolean ttsSound = sharedPref.getBoolean("voz", true);
                if (ttsSound) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike finish(), this also closes the activities below this one in the task that
                // share its affinity, so going back from M12 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stays paused after Close or Continue in this dialog, since those
                // buttons only dismiss it.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser; opening it pauses the count the
                // same way the info button does.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean ttsSound = sharedPref.getBoolean("voz", true);
                if (ttsSound) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                // Both flags must be cleared first, because a new timer would cancel itself on its
                // first tick if either were still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled so that two timers never update the views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last saved timeRemaining, for example 31 400 ms if the count
                // was paused while showing 31.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long timeRemaining) {
                        if (isPaused || isCanceled) {
                            //CANCELAR es decir, cancelar el tiempo
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            P12.this.timeRemaining = timeRemaining;
                        }
                    }

                    public void onFinish() {
                        String texto = ejercicioName;
                        // Like the first timer, this follows the "pito" and "voz" settings.
                        final boolean whistleSound = sharedPref.getBoolean("pito", true);
                        if (whistleSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P12.this, M12.class);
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
                // Only sets the flag; the running timer sees it on its next tick, at most 100 ms
                // later, and cancels itself without changing timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                final boolean ttsSound = sharedPref.getBoolean("voz", true);
                if (ttsSound) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from arming resumeOnStart while the next
                // screen opens; finish() closes only this activity.
                isCanceled = true;
                final boolean ttsSound = sharedPref.getBoolean("voz", true);
                if (ttsSound) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Opens M11 after speaking ejercicio0Name.
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                final boolean ttsSound = sharedPref.getBoolean("voz", true);
                if (ttsSound) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                // Goes to the same M12 screen the count reaches at its end, but without the
                // whistle and without finishing the activities below.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*
         * PUBLICIDAD
         */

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

        /*
         * FIN PUBLICIDAD
         */

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Replays the continuar button so that resuming follows the same path: flags cleared, the
        // continue phrase spoken if voice is on, and a new timer built from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted and marked for automatic resume; a count the user
        // already paused or left is not.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close dialog and pauses the count.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
     * PUBLICIDAD
     */

    private void requestNewInterstitial() {

        // Called once from onCreate and again from onAdClosed, so another interstitial is
        // requested each time one is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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

    /*
     * FIN PUBLICIDAD
     */

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog as a side effect of construction; only the listeners below
         * keep a reference to it.
         */
        private DialogCerrarRutina(final Context activity){

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back dismisses it just as Close does, and the
            // count stays paused.
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own drawing is visible.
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

                    // Goes to Cl22Act; this activity is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Cl22Act.class));
                    // As in onCreate, only the monthly flag matters here: the interstitial is
                    // shown only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //El usuario se ha suscrito a mensual
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //El usuario se ha suscrito a semestral
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //El usuario se ha suscrito a anual
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Sets the cancel flag, as the left and right buttons do, before this activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only dismisses the dialog; the count stays paused until the continuar button
                    // is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
