/*
 * Runs one timed exercise screen: it shows the exercise title, GIF and tool icon, then counts down
 * 50 seconds with a mirrored progress bar and a seconds label. The buttons and the timer share the
 * isPaused and isCanceled flags. A tick cancels its own timer once either flag is set; otherwise
 * it records timeRemaining, so a resume can build a new timer from that point. When time runs out,
 * or the right arrow is pressed, the screen can speak the next exercise's name and replaces itself
 * with P5; the left arrow goes to P4 instead. Subscription flags in the MyPrfDB preference file
 * decide whether a bottom banner ad is loaded, while the voice and whistle settings come from the
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Stays null until near the end of onCreate; every speech call runs from a click or timer
     * callback, and those only fire after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds. It sets the first timer's length (duration*1000 ms) and
     * is the divisor in the progress calculation.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that halts or leaves the screen; the timer is not stopped here but
     * cancels itself on its next tick when it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so a late tick can never update views or store a
     * time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last running tick; continuar builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was really running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Holds the subscription flags; this file is separate from the default preferences read for
     * "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //Device ID
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeItem){
        // A missing key reads as false, so with no stored flag the user counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value){
        // commit() writes synchronously, unlike apply().
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //boton de informicion adicional de las clases ...
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the screen paused, so the running timer stops on its next tick;
        // the user then resumes with continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno2 dialogInfo = new DialogInfoClases5Nivel3Entreno2(M4.this);
            }
        });

        //titulo del ejercicio ...
        ejercicioName 	= getResources().getString(R.string.z01);
        ejercicioDesc 	= getResources().getString(R.string.Desc_z01);
        ejercicioGif  	= "z01.gif";
        ejercicioVideo  = "qcRAk5ydfu0";
        ejercicioNext  	= getResources().getString(R.string.z38);

        ImageView img       = (ImageView) findViewById(R.id.image);
        TextView titulo  	= (TextView) findViewById(R.id.titulo);
        img.setImageResource(R.drawable.clases_05);
        titulo.setText(ejercicioName);

        //gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF from assets into memory; on IOException the view stays empty and
            // the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies so the anonymous info listener can capture them as intent extras.
        final String titu   = ejercicioName;
        final String des    = ejercicioDesc;
        final String g      = ejercicioGif;
        final String v      = ejercicioVideo;
        //herramientas para el ejercicio ...
        ImageView h4 = (ImageView) findViewById(R.id.ejer4);
        h4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the screen the same way as the info button, then opens DetailActCls with the keys
        // titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });
        ImageView h11 = (ImageView) findViewById(R.id.ejer11);
        h11.setVisibility(View.GONE);
        ImageView h12 = (ImageView) findViewById(R.id.ejer12);
        h12.setVisibility(View.GONE);
        ImageView h13 = (ImageView) findViewById(R.id.ejer13);
        h13.setVisibility(View.GONE);
        ImageView h14 = (ImageView) findViewById(R.id.ejer14);
        h14.setVisibility(View.GONE);
        ImageView h15 = (ImageView) findViewById(R.id.ejer15);
        h15.setVisibility(View.GONE);

        sharedPref      = PreferenceManager.getDefaultSharedPreferences(M4.this);
        // Parsed from a literal, so duration is 50 and the first timer runs for 50000 ms.
        String segundos = "50";
        duration        = Integer.parseInt( segundos );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 gifImageView.startAnimation();
                 isPaused = false;
                 isCanceled = false;

                 // Resumes from the last time saved by a tick. The earlier timer is cancelled
                 // first.
                 if (countDownTimer != null) {
                     countDownTimer.cancel();
                 }
                 // Starts from the saved time with 100 ms ticks. If the screen paused at 23400 ms,
                 // the label shows 23 and the bar 46 again.
                 countDownTimer = new CountDownTimer(timeRemaining, 100) {
                     public void onTick(long millisUntilFinished) {
                         if (!isPaused && !isCanceled) {
                             textView.setText(String.valueOf(millisUntilFinished / 1000));
                             // Gives the percent of the full duration still left: with duration 50
                             // the divisor is 500, so 25000 ms left gives 50 and 50000 ms gives
                             // 100.
                             int progress = (int) (millisUntilFinished / (duration * 10));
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
                 // "voz" defaults to true, so speech is on unless the setting has been stored as
                 // false.
                 if (sharedPref.getBoolean("voz", true)) {
                     String text       = getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(text);
                 }
             }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
                // Only sets the flag; the timer stops within one 100 ms tick, and timeRemaining
                // keeps the last running value.
                gifImageView.stopAnimation();
                 if (sharedPref.getBoolean("voz", true)) {
                     String text       = getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(text);
                 }
                 isPaused = true;
             }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is also set so a tick arriving before finish() takes effect leaves
                // the views alone. The screen speaks the current exercise's name, then swaps to P4
                // with no transition animation.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a          = getResources().getString(R.string.pausa);
                    String b          = ejercicioName;
                    String text       = a + b;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Leads to the same speech and target as onCountdownFinish, but without the
                // whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a          = getResources().getString(R.string.pausa);
                    String b          = ejercicioNext;
                    String text       = a + b;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer halts on its next tick. Closing the dialog by either dismiss button
                // leaves the screen paused until continuar is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrors the bar, so it empties toward the opposite end as the time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run covers the full duration. Its tick body matches the one in continuar, so a
        // change to one should be made to both.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch too, where resumeOnStart is still false and only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continuar handler: a new timer from timeRemaining and, if voice is on, the
            // resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resumption. A screen the user paused stays paused
        // when it becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back always asks through the dialog instead of
        // closing the screen.
        DialogCerrarRutina sortir = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from onFinish of either timer. The bar is set to 0 because the last tick can
     * leave a small value on it.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless that setting is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String a          = getResources().getString(R.string.pausa);
            String b          = ejercicioNext;
            String text       = a + b;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //setup AdMob
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner's load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    //close Dialog
    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor, which builds and shows the dialog; callers keep no
         * reference to it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the close buttons do, and isPaused
            // stays true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar      = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir          = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar      = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen canceled, closes the activities finishAffinity covers in
                    // this task, then starts C5N3E2.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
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
        // The ad view's lifecycle is forwarded even when the banner is hidden for subscribers and
        // no ad was loaded.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
