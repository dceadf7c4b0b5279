/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 40 seconds on a text view and a progress bar, and when the count ends
 * it plays a whistle, speaks the exercise name and opens M5. The flags isPaused and isCanceled are
 * shared by every timer callback and button: setting either makes the running timer cancel itself
 * on its next tick, while timeRemaining keeps the last ticked value so the continue button can
 * start a fresh timer from there. onStop and onStart use resumeOnStart to stop a running count
 * while the screen is hidden and resume it through the continue button. Subscription flags from a
 * private preferences file decide whether the bottom ad banner is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    private TextView textView;
    /**
     * Default preferences: the "pito" flag gates the whistle and "voz" gates speech, and both
     * count as true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;     // boolean flag to indicate whether Timer is paused or not
    /**
     * Set when the user leaves through left, right or the exit dialog; continue clears it again,
     * and onStop skips its auto-resume while it is set.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0;       // variable to hold remaining time of Timer
    /**
     * Holds the timer currently running; continue replaces it with a new instance, and onStop
     * cancels whichever one this field holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running count, and consumed once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Private preferences file holding subscription flags keyed by SKU.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Set in onCreate: ejercicio0Name is spoken when going back to M4, ejercicioName when going
     * forward or finishing, ejercicioGif is an asset file name and ejercicioVideo is passed to the
     * detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context makes every caller open the same
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any SKU never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    }
    /**
     * commit() writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick; the count stays stopped after the dialog until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno12(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView textViewT = (TextView) findViewById(R.id.titulo);
        textViewT.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory with IOUtils and handed to the view as bytes
            // before its animation starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView iconisi = (ImageView) findViewById(R.id.ejer5);
        iconisi.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo while keeping its shape.
        iconisi.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Pauses the count like the info button, then opens DetailActCls with the title,
                // description, GIF name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is set up only when the monthly flag is not true; when it is true the banner
        // is hidden, and the biyearly and yearly checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != true){
            setUpBottomBanner();
        } else{
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

//Timer

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the timer below runs for 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

// make a clockwise progressbar
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

// TTS object
        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // duration * 1000 is computed as an int and then widened: 40 * 1000 = 40000 ms.
        final long time = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                // Each tick checks the flags first, so a pause or cancel is noticed on the next
                // tick, up to 100 ms later, and the timer then cancels itself without touching the
                // display.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, rounded down: at 39950 ms the text shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) maps the remaining time onto 100 down to 0: 40000 /
                    // 400 = 100 at the start and 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that run, so after a pause this holds the last shown
                    // value for continue to restart from.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // At the end of the count there is an optional whistle, optional speech of
            // ejercicioName and a bar reset. Then M5 opens without animation, and finishAffinity
            // closes this activity and those below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opening the exit dialog also pauses the GIF and the count.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Sharing pauses the count and sends a plain-text link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToBeSpoken);
                }
                // Continue restarts from timeRemaining. Both flags are cleared, any old timer is
                // cancelled so two never tick at once, and a new one with the same tick and finish
                // behaviour is started.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a resumed count of
                            // 20000 ms carries the bar on from 50 rather than from 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The resumed timer plays the whistle and speaks the next exercise name
                        // under the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToBeSpoken = ejercicioName;
                            ttsManager.initQueue(textToBeSpoken);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // isPaused lets the timer cancel itself on its next tick, and timeRemaining keeps
                // the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToBeSpoken);
                }
            }
        });
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from scheduling a resume, since this screen is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = ejercicio0Name;
                    ttsManager.initQueue(textToBeSpoken);
                }
                // M4 opens without a transition, and only this activity finishes.
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Works like left, but speaks ejercicioName and goes to M5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the count stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs once. Clicking continue reuses
        // its path, including the spoken R.string.sn_weiter text when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted; a count the user already paused or cancelled stays
        // as it is and is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving, and pauses the GIF and the count
        // the same way the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable, untitled dialog with a transparent window background in its
     * constructor, so creating an instance is enough to display it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only dismisses; the count stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so onStop does not mark the count for
                    // resume; then C5N3E12 is started from the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses and leaves the count paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // The request names DEVICE_ID as a test device, and the attached listener's callbacks do
        // nothing.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle here and in onPause and onDestroy; the null
        // checks skip the call when no view was found.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    /** Called when the activity is paused. */
    @Override
    public void onPause() {  // Always call the superclass method first
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

}
