/*
 * Runs one timed exercise screen: it shows a title, an animated GIF read from assets and a
 * 45-second countdown that drives a rotated progress bar and a seconds label, then plays an
 * optional whistle and spoken cue and opens P8. Every timer tick reads the shared flags isPaused
 * and isCanceled, so the pause, info, share, close, navigation and stop handlers halt the
 * countdown just by setting them. Resuming builds a fresh timer from timeRemaining. onStop records
 * in resumeOnStart whether the timer was running, so onStart can replay the resume button. The
 * bottom banner loads only when the monthly subscription flag in PREF_FILE is false, and the
 * interstitial is shown on exit under the same test.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * PREF_FILE names the private preference file that holds the subscription booleans; DEVICE_ID
     * is passed to addTestDevice on every ad request built here.
     */
    public static final String
            PREF_FILE = "MyPrfDB",
            DEVICE_ID =	"899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * This is the default preference store, separate from PREF_FILE; it is read for the "voz"
     * (spoken cue) and "pito" (whistle) flags, both of which default to true.
     */
    private SharedPreferences sharedPref; //sharedPref is object handle for preference class.
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Each tick of either timer checks these; if either is true the tick cancels its own timer,
     * which is how handlers stop the countdown without holding the timer.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick, and the resume handler starts its
     * new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and cleared by onStart before it resumes.
     */
    private boolean resumeOnStart = false;
    // these method are used to get and save data to preference Manager

    private SharedPreferences getPreferenceObject(){ //getPreferenceManager

        // Both helpers open the same PREF_FILE through the application context in private mode.
        return getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);

    }

    private SharedPreferences.Editor getPreferenceEditObject(){ //getEditor to write values

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);

        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String key){

        // Returns false for a missing key, so an unset subscription flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){

        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Boton INFO CLASES
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // isPaused makes the next tick, within 100 ms, cancel the countdown; only the
                // resume button restarts it after the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(M7.this);

            }
        });

        // ejercicioNext is the text spoken together with the "pausa" label when moving forward,
        // either by the right arrow or when the countdown ends.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imagenCat = (ImageView) findViewById(R.id.image);
        imagenCat.setImageResource(R.drawable.clases_05);

        TextView textoTitulo = (TextView) findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on IOException the view stays empty and the rest
        // of setup goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){}

        // Final copies let the anonymous click listener below capture the exercise data.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView icono = (ImageView) findViewById(R.id.ejer7);
        icono.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the extras "titulo", "desc", "gif" (asset name) and
                // "video"; the countdown is paused before it opens.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);//getting default Preference Manager
        // Duration is in seconds: 45 here, which becomes 45000 ms for the first timer.
        String number = "45";
        duration = Integer.parseInt(number);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden whatever the other flags hold;
        // otherwise it is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time seen by a tick, with ticks every 100 ms.
                long millisInFuture = timeRemaining;
                long millisInterval = 100;
                // Cancelling any earlier timer keeps two timers from ticking together and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,millisInterval) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused|| isCanceled){
                            this.cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration * 10): with duration 45 the divisor
                            // is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            // Saved on every tick so a later pause can resume from here.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                if(sharedPref.getBoolean("voz", true)) {
                    //play text here
                    String label = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can be
                    // delivered, so it is set when this runs.
                    ttsManager.initQueue(label);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {

                // The timer is not cancelled here; setting isPaused lets the next tick cancel it
                // while timeRemaining keeps its last value.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    //play text here
                    String label = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(label);
                }

                isPaused = true;
            }
        });

        ImageView imageLeft = (ImageView) findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself instead of finishing
                // later and opening P8 after this screen has moved to P7.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //play text here
                    String label = getResources().getString(R.string.pausa);
                    // The label and the exercise name are concatenated with no separator between
                    // them.
                    ttsManager.initQueue(label + ejercicioName);
                }

                Intent intent = new Intent( M7.this, P7.class);
                startActivity(intent);
                // Zero animation ids switch screens without a transition; finish removes this
                // screen from the back stack.
                overridePendingTransition( 0, 0);
                finish();

            }

        });

        ImageView imageRight = (ImageView) findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //play text here
                    String label = getResources().getString(R.string.pausa);
                    // Same announcement and destination as onCountdownFinish, but reached by hand,
                    // with the flags stopping the timer first.
                    ttsManager.initQueue(label + ejercicioNext);
                }

                Intent intent = new Intent( M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }

        });

        // Boton CERRAR
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is shown from its constructor; the countdown stays paused after it is
                // dismissed until the resume button is pressed.
                new M7.DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // TOP SHARE
        ImageView shareTop = (ImageView) findViewById(R.id.buttonShare);
        shareTop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String mimeType = "text/plain";

                sendIntent.setType(mimeType);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain toward the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created here, after the listeners were attached; their callbacks only run once onCreate
        // has returned.
        ttsManager.init(this);


        // 45 s × 1000 = 45000 ms for the first run.
        long millisInFuture = (long) duration * 1000;
        long millisInterval = 100;

        // Uses the same tick logic as the resume timer, so pausing behaves alike before and after
        // a resume.
        countDownTimer = new CountDownTimer(millisInFuture,millisInterval) {

            public void onTick(long millisUntilFinished) {

                if(isPaused|| isCanceled){
                    this.cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new interstitial each time one closes keeps one ready for the next exit.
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

        // Runs on every start, including the first after onCreate, so the GIF restarts after each
        // return to the screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume handler: it restarts the GIF, clears both flags,
            // builds a timer from timeRemaining and may speak the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused, the screen stays
        // paused on return. The timer is cancelled at once instead of on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks for confirmation and pauses the countdown.
        new M7.DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // when Count Down Completes
    private void onCountdownFinish()
    {
        // The last tick can leave a small value, so the bar is cleared to 0 here.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            //play text here
            String label = getResources().getString(R.string.pausa);
            ttsManager.initQueue(label + ejercicioNext);
        }

        // Ending the countdown moves on to P8 and closes this screen without a transition.
        Intent intent = new Intent( M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Each banner request carries the DEVICE_ID test-device entry.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Building an instance shows the dialog, so callers only construct it and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or an outside tap dismisses it without resuming the
            // countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Closes every activity in this task affinity, then starts C5N3E1 as a new
                    // screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // lookups have no effect on the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes any tick still delivered cancel the timer instead
                    // of updating views.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner so it pauses, resumes and is destroyed along with
        // this activity.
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
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        // Loading is asynchronous; the listener set in onCreate asks for a new one each time an
        // interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }

}
