/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and a GIF
 * loaded from assets, then counts down 40 seconds with a progress bar and a seconds readout. On
 * reaching zero it plays a whistle and queues the exercise name on the TTSManager, each only if
 * enabled in the default preferences, then opens M8 and calls finishAffinity. Pause, info, share,
 * close and back all stop the GIF and set isPaused, and the running CountDownTimer cancels itself
 * on its next 100 ms tick, leaving the last remaining time in timeRemaining. Continue, pressed by
 * the user or by onStart after onStop halted a running count, replaces the timer with a new one
 * started from timeRemaining. Subscription flags in the PREF_FILE store decide whether the bottom
 * banner loads and whether leaving through the close dialog shows an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken when the left arrow moves to M7, while ejercicioName is the title,
     * the name spoken on finish or skip, and the detail screen title.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc,ejercicioGif;
    /**
     * Copies of the exercise data, sent to DetailActCls as the "titulo", "desc", "gif" and "video"
     * extras.
     */
    String  titu,des,g,v;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Store that holds the subscription flags, kept apart from the default preferences that hold
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private
    SharedPreferences sharedPref;

    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Both flags are read on every tick, and either one makes the current timer cancel itself;
     * isCanceled marks a count that must not be resumed.
     */
    boolean isPaused = false;
    boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick, used as the length of the timer that continue
     * creates.
     */
    long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running count, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private ImageView ejer8, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioVideo;



    /**
     * Mode 0 is Context.MODE_PRIVATE, so the store is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){
                // Opening the info dialog pauses the count; it only resumes through the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno13(P8.this);
            }
        });
        ejercicio0Name= getResources().getString(R.string.z102);
        ejercicioName= getResources().getString(R.string.z37);
        ejercicioDesc= getResources().getString(R.string.Desc_z37);
        ejercicioGif= "z37.gif";
        ejercicioVideo= "rOmAC7jScvU";
        ejer11=(ImageView)findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12=(ImageView)findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13=(ImageView)findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14=(ImageView)findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15=(ImageView)findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView textTitulo=(TextView)findViewById(R.id.titulo); textTitulo.setText(ejercicioName);
        gifImageView=findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if it fails the exception is swallowed, so the
            // screen shows no animation but the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e) {}
        // Tints this screen's step indicator red with SRC_IN, which keeps the icon shape and
        // replaces its colour.
        ejer8 = (ImageView)findViewById(R.id.ejer8);ejer8.setImageResource(R.drawable.ic_ejercicios);ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView)findViewById(R.id.image);image.setImageResource(R.drawable.clases_05);
        titu=ejercicioName; des=ejercicioDesc; g=ejercicioGif; v=ejercicioVideo;
        LinearLayout linearInfo=(LinearLayout)findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", ((titu)));
                intent.putExtra("desc", ((des)));
                intent.putExtra("gif", ((g)));
                intent.putExtra("video", ((v)));
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; once it is true every nested
        // branch hides the banner, so the biyearly and yearly flags never change the outcome.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();
        }else {mBottomBanner.setVisibility(View.GONE);
            if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {mBottomBanner.setVisibility(View.GONE);
                if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {mBottomBanner.setVisibility(View.GONE); }
            }
        }

        TextView textPausa=(TextView)findViewById(R.id.textPausa);textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 40 seconds; the same duration scales the progress bar in both timers.
        duration=Integer.parseInt("40");
        progressBar = this.findViewById(R.id.progressBar); //get the progress bar and timer text from the layout
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager= new TTSManager(); ttsManager.init(this);
        // 40 * 1000 = 40000 ms, computed as an int and widened to long.
        long millisInFuture = duration*1000;
        // Pausing does not stop this timer directly: the next tick, up to 100 ms later, sees the
        // flag and cancels it, and timeRemaining keeps the value from the tick before.
        countDownTimer = new CountDownTimer(millisInFuture,  100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) { cancel(); } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Example: with 20000 ms left, 20000 / (40 * 10) = 50.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;}}
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // so back from M8 does not return here; the zero transition removes the screen
                // change animation.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog opens first and the count is paused alongside it; dismissing the
                // dialog leaves it paused.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true; }
        });
        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain text link through the system chooser; the count stays paused when
                // the user returns.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with")); }});

        ImageView btnContinue = (ImageView)findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The spoken resume cue follows the "voz" setting like the other voice prompts.
                if(sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last tick's remaining time; the old one is
                // cancelled first so two timers never drive the same views if continue is pressed
                // while counting.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { cancel();
                        } else { textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full 40-second duration, so the bar
                            // resumes from where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);  timeRemaining = millisUntilFinished; }}
                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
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

        ImageView btnPause = (ImageView)findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);}
            }
        });
        // Setting both flags makes the current timer cancel on its next tick; this uses finish
        // rather than finishAffinity, so only this screen closes before M7 opens.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);}
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skipping forward opens M8 without the whistle, speaking the name only when "voz" is
        // enabled.
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);}
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //**Red Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The first interstitial is requested during onCreate, and onAdClosed requests another so
        // a loaded ad is ready for the next show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {  requestNewInterstitial(); }
        });
        requestNewInterstitial();
    }
    /**
     * Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused.
     */
    @Override protected void onStart() {super.onStart(); gifImageView.startAnimation();
        // performClick reuses the continue handler, so a resume after onStop also restarts the GIF
        // and speaks the resume cue.
        if (resumeOnStart) { resumeOnStart = false; findViewById(R.id.continuar).performClick(); } }
    @Override protected void onStop() {super.onStop();  gifImageView.stopAnimation();
        // A count already paused or cancelled is left alone, so a user's pause survives leaving
        // and returning to the app.
        if (!isPaused && !isCanceled) { resumeOnStart = true; isPaused = true; countDownTimer.cancel(); } }
    /**
     * Back never leaves directly; it opens the same close dialog and pauses the count.
     */
    @Override public void onBackPressed() { new DialogCerrarRutina(this); gifImageView.stopAnimation(); isPaused = true;}
    /**
     * The dialog is built and shown entirely in the constructor and no reference to it is kept;
     * the close and continue buttons only dismiss it, so the count stays paused until the screen's
     * continue button is pressed.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                dialog.dismiss(); } });
            // Leaving closes this task's activities, opens C5N3E13 and shows the interstitial only
            // when the monthly flag is false; isCanceled is set afterwards so a late tick cannot
            // resume the count.
            buttonSalir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view){
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), C5N3E13.class));
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                }
                isCanceled = true;
            }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view){
                dialog.dismiss(); }});
            dialog.show(); } } //class dialog

    //**Red Ads
    private void requestNewInterstitial() {AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID) .build(); mInterstitialAd.loadAd(adRequest);}
    /////Red Ads
    private void setUpBottomBanner() {
        // The banner's listener callbacks are empty; loading starts before the listener is
        // attached.
        AdRequest adRequest = new AdRequest.Builder() .addTestDevice(DEVICE_ID) .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdClosed() { }});
    }
    /**
     * The banner is paused and resumed with the activity and destroyed with it.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume(); } }
    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause(); }
        }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
