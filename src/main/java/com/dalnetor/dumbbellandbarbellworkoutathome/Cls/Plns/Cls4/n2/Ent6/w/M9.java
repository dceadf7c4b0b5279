/*
 * Runs one timed exercise screen. It shows the exercise title and looping GIF, counts a fixed
 * duration down on a text view and a flipped progress bar, and moves on to P10 when time runs out.
 * Pause, info, share and close actions only raise isPaused (or isCanceled). The running
 * CountDownTimer sees that flag on its next 100 ms tick, cancels itself and leaves the last
 * remaining time in timeRemaining. The continue button builds a new timer from that value, and
 * onStop/onStart use the same path to suspend and resume. Spoken cues go through TTSManager when
 * the "voz" setting is on, and the banner and the exit interstitial appear only while the monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;


public class M9 extends AppCompatActivity  {
    /**
     * Stays null until near the end of onCreate; every speech call comes from a click or a timer
     * callback, which can only run after that.
     */
    private TTSManager ttsManager = null;
    /**
     * Any action that covers or leaves the screen raises this; a tick that sees it cancels its
     * timer instead of updating the UI.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving for another screen, so that onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Length of the countdown in seconds; it sets both the total milliseconds and the progress
     * divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    /**
     * Last millisUntilFinished written by a live tick; the continue button restarts the countdown
     * from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes and clears it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Private file that holds the subscription flags, separate from the default preferences that
     * hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {

        // An item that was never stored reads as false, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //btn info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and raises isPaused, so the timer stops on its next tick; the
                // dialog class is constructed with this activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno6 dialogInfoClases = new DialogInfoClases4Nivel2Entreno6(M9.this);
            }
        });

        //IMAGEN DE CLASE
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name; it is read into the GIF view below and passed on to the detail screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView imagen_clases = (ImageView) findViewById(R.id.image);
        imagen_clases.setImageResource(R.drawable.clases_04);

        TextView titulo_clases = (TextView) findViewById(R.id.titulo);
        titulo_clases.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. An IOException is swallowed, which leaves the
            // view without animation while the rest of the screen still works.
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {}

        // Snapshots for the click listener below; they keep the values assigned above.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer9=(ImageView)findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout clases_txt = (LinearLayout) findViewById(R.id.info);
        clases_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the four values under "titulo", "desc", "gif" and
                // "video". The countdown stays paused after returning until the continue button is
                // pressed.
                Intent gotoDetail = new Intent(M9.this, DetailActCls.class);
                gotoDetail.putExtra("titulo", title);
                gotoDetail.putExtra("desc", description);
                gotoDetail.putExtra("gif", gifName);
                gotoDetail.putExtra("video", videoId);
                startActivity(gotoDetail);
            }
        });

        // Default preferences hold the voice ("voz") and whistle ("pito") switches; both count as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        // Find AdView as resource and load a request.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // inner checks only set GONE again; when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused with 23450 ms left, so the new timer runs for 23450 ms.
                long timeRemaining1 = timeRemaining;

                // Stops any earlier timer so two timers never tick together, and so both cannot
                // reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks repeat those of the first timer built in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Stopping happens from inside the tick, so a pause takes effect within
                        // one 100 ms interval.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division of whole seconds: 23450 ms shows "23".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Para session 40
                            int progress = (int) (millisUntilFinished / ( duration * 10));
                            progressBar.setProgress(progress);
                            // Written only on live ticks, so it always equals the last value
                            // shown.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume cue. onStart's performClick also passes through here, so an
                // automatic resume is announced too.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause cue is spoken before the flag is raised; the timer stops on its next
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags stops the timer on its next tick and keeps onStop from arming
                // a resume. The cue joins the "pausa" string with the current exercise name, then
                // P9 opens with no transition animation and this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String titulo = ejercicioName;
                    String voz = getResources().getString(R.string.pausa) + titulo;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, but it speaks ejercicioNext and opens P10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String titulo = ejercicioNext;
                    String voz = getResources().getString(R.string.pausa) + titulo;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses both the GIF and the countdown while it
                // is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so the countdown does not run while the share chooser covers the
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, because that timer's onFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, computed in int before widening to long.
        long timeInMilliseconds = duration * 1000;

        // The first countdown starts as soon as the screen is created, with no voice cue.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Para session 40
                    int progress = (int) (millisUntilFinished / ( duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //iniciar intersticial
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        // First load; the ad is shown only from the exit dialog's leave button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the animation on every start, including after returning from the detail screen.
        // The countdown stays paused there unless resumeOnStart was armed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener: it rebuilds the timer from timeRemaining and speaks the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is suspended; one that was already paused or cancelled stays
        // that way on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish. It resets the bar, whistles if "pito" is on, speaks
     * the next exercise name if "voz" is on, then opens P10 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String titulo = ejercicioNext;
            String voz = getResources().getString(R.string.pausa) + titulo;
            ttsManager.initQueue(voz);
        }

        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog; the instance itself is not kept. The X and
     * continue buttons only dismiss it, so the countdown stays paused until the screen's continue
     * button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog myDialogCerrarRutina = new Dialog(context);
            myDialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the X button.
            myDialogCerrarRutina.setCancelable(true);
            myDialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) myDialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) myDialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) myDialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the activities of this task's affinity and then opens C4N2E6. The
                    // interstitial is shown only when the monthly flag is false, and isCanceled
                    // stops any remaining timer tick.
                    finishAffinity();
                    Intent gotoTopFragment4E6 = new Intent(getApplicationContext(), C4N2E6.class);
                    startActivity(gotoTopFragment4E6);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialogCerrarRutina.dismiss();
                }
            });
            myDialogCerrarRutina.show();
        }
    }


    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device; both listener callbacks are empty.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume(){
        // Forwards the lifecycle to the AdView, as the Mobile Ads library expects for banners.
        super.onResume();

        // R E S U M E bottom banner.
        if (mBottomBanner != null) { mBottomBanner.resume(); }

    }

    @Override
    public void onPause(){
        super.onPause();

        // Pauses the banner while the screen is not in the foreground.
        if (mBottomBanner != null) { mBottomBanner.pause(); }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // D E S T R O Y bottom banner.
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {
        // Loads asynchronously with the same test device id as DEVICE_ID; the result is used by
        // the exit dialog's show call.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
