/*
 * Runs one timed exercise screen: a 50-second countdown with a looping GIF loaded from assets, a
 * progress bar and a seconds label, which opens M8 when time runs out. The fields isPaused,
 * isCanceled and timeRemaining are shared by the timer callbacks, the buttons and the lifecycle
 * methods. Pausing only sets a flag, and the next tick then cancels the timer. Continue builds a
 * fresh timer from the saved remaining time, and onStop/onStart pause and resume a running timer
 * through resumeOnStart. Ads depend on a subscription flag in private preferences: the banner
 * loads only without the monthly flag, and an interstitial is kept loaded for the exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file holding the subscription flags; it is opened with mode 0, which
     * is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns the stored flag for a subscription id, or false when nothing was ever stored under
     * that id.
     */
    public boolean getSubscribeItemValueFromPref(String id){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(id,false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk when this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value).commit();
    }

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is the text spoken when going back to M7; the other fields describe the
     * current exercise and are set in onCreate.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the next timer tick cancel the
                // countdown; the Continue button resumes it afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // This asset filename is read below and is also passed to the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";


        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. On IOException the view stays empty and no animation
        // starts, but the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iconEjercicio = (ImageView) findViewById(R.id.ejer8);
        iconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies capture the texts as they are now, for the anonymous listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoClick = (LinearLayout) findViewById(R.id.info);
        infoClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state again. When it is false the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles; both count as
        // true when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String setTime = "50";
        duration = Integer.parseInt(setTime);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so it drains in
        // that direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 s × 1000 = 50000 ms, counted down with a tick every 100 ms.
        long mRemaining = duration * 1000;

        countDownTimer = new CountDownTimer(mRemaining,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after pause or cancel does not update the UI and stops its own timer.
                // timeRemaining keeps the value from the last running tick, so a resume can lose
                // up to one 100 ms interval.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // ms / (duration × 10) maps the run onto 0–100: with duration 50 the divisor
                    // is 500, so 50000 ms gives 100 and 25000 ms gives 50.
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    // Continue reads this to restart from where the countdown stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the whistle plays and the exercise name is spoken, each only
                // if its toggle is on. Then M8 opens with no transition animation, and
                // finishAffinity closes this activity along with those below it in the task.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is shown first; the timer is then paused so it stops counting
                // while the dialog is open.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        final ImageView contItem = (ImageView) findViewById(R.id.continuar);
        contItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }

                // Clearing both flags lets the new timer's ticks update the screen again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long mRemaining = timeRemaining;

                // The old timer is cancelled so that two timers never tick together and both reach
                // onFinish, which would open M8 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body matches the first timer created in onCreate, so a change to either one
                // needs the same change in the other.
                countDownTimer = new CountDownTimer(mRemaining,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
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

        ImageView pauseItem = (ImageView) findViewById(R.id.pausa);
        pauseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause does not cancel the timer directly. The running timer sees isPaused on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        ImageView leftItem = (ImageView) findViewById(R.id.left);
        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick instead of
                // later reaching onFinish and opening M8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }

                // Going back uses finish() rather than finishAffinity(), so only this activity
                // closes.
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightItem = (ImageView) findViewById(R.id.right);
        rightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward opens M8 at once, just as a finished countdown does, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new interstitial is requested, so one is ready the next time the exit
        // dialog wants to show it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
               requestNewInterstitial();
            }
        });

        // First load, so the ad can be ready before the user leaves through the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the timer stays
        // paused.
        gifImageView.startAnimation();
        // If onStop interrupted a running countdown, a click on Continue is simulated. It rebuilds
        // the timer from timeRemaining and speaks the resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This only runs when the timer was running. A timer the user had already paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set by onCreate before onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private int duration;

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;

    /**
     * The listener's callbacks are empty; the banner only loads and shows.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded(){

            }
            public void onAdClosed(){

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is assigned in onCreate even when it is hidden, so it receives the lifecycle
        // calls in both cases.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    private InterstitialAd mInterstitialAd;
    /**
     * Every request uses the same builder settings as the banner request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog itself, so callers only create an instance and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just closes the dialog and leaves
            // the timer paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog. The countdown
            // stays paused until the on-screen Continue is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // The task is cleared before C5N3E5 starts, so returning from it cannot reach
                   // this exercise screen again.
                   finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E5.class));

                    // The interstitial is shown only when the monthly flag is false; when the flag
                    // is true, the nested lookups leave everything as it is.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the run as cancelled, so any tick still pending cancels the timer
                    // instead of opening M8.
                    isCanceled = true;
                }
            });
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
