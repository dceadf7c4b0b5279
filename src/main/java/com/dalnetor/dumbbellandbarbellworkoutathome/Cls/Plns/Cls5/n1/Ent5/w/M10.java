/*
 * Shows one timed exercise screen: an animated GIF from the app assets, a title, and a 40-second
 * countdown that updates a text counter and a progress bar every 100 ms. Pausing only sets the
 * isPaused or isCanceled flags, and the running CountDownTimer cancels itself on its next tick.
 * Resuming builds a new timer from the last recorded timeRemaining. When the countdown ends, or
 * the user skips ahead, the screen opens P11 and finishes; the back arrow opens P10 instead.
 * Spoken cues go through TTSManager when the "voz" preference is on. The banner ad is hidden when
 * any of the three subscription flags in the "MyPrfDB" preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Default shared preferences; they hold the "voz" (speech) and "pito" (whistle) switches, and
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress calculation in
     * onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final  String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext,ejercicioVideo;
    /**
     * Both timers check these flags on every tick and cancel themselves when either one is set, so
     * setting a flag is how the code pauses or stops the countdown.
     */
    private boolean isPaused = false,isCanceled = false;
    /**
     * Milliseconds left at the last active tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it automatically once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(M10.this);
            }
        });

        // Each line assigns both a field and a final local, because the anonymous listeners below
        // can only capture final locals for the detail intent.
        final String titu = ejercicioName = getResources().getString(R.string.z64);
        final String des = ejercicioDesc = getResources().getString(R.string.Desc_z64);
        final String gif = ejercicioGif = "z64.gif";
        final String video = ejercicioVideo = "kJTcAzsC1Go";

        ejercicioNext = getResources().getString(R.string.z33);

        ImageView backgroung = findViewById(R.id.image);
        backgroung.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the GIF view; if the file
            // can't be opened, the exception is swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio_t = findViewById(R.id.ejer10);
        ejercicio_t.setImageResource(R.drawable.ic_tool_8);

        LinearLayout verInfo = findViewById(R.id.info);
        verInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it does not restart until the
                // user presses the resume button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //shared prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //exercise duration in seconds
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // if user have subscribed/purchased, hide the ad
        boolean isPurchasedMonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean isPurchasedBiYear = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean isPurchasedYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (isPurchasedMonth || isPurchasedBiYear || isPurchasedYear) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        //set buttons click to control the timers
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from both updating the display
                // and both calling onCountdownFinish.
                long newTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText("" + millisUntilFinished / 1000);

                            // With duration 40 the divisor is 400, so 40000 ms left gives 100,
                            // 20000 gives 50, and 0 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{
                            //pause the timer
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Pause keeps timeRemaining as it is, so a later resume continues from the last displayed
        // second.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop the timer
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pause the timer and go back
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String backtext = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(backtext + texto);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                // Passing 0 for both animations switches between exercise screens without a
                // transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop the timer and go to the next exercise
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String backtext = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    ttsManager.initQueue(backtext + texto);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog only pauses the timer; both of its dismiss buttons leave it
                // paused until resume is pressed.
                new DialogCerrarRutina(M10.this);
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
                // Builds a plain-text share intent holding the store link and shows the system
                // chooser; the countdown is paused first.
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");

                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share_intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(share_intent, "Share with"));
            }
        });

        //progress bar
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain toward the opposite end as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is created after the listeners are registered; this works because they
        // only use it when clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //start the timer
        final long newTime = duration * 1000;
        countDownTimer = new CountDownTimer(newTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    //pause the timer
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * A confirmation dialog for leaving the whole routine; constructing it shows it immediately.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, just like the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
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
                    // Setting isCanceled stops the timer on its next tick. finishAffinity closes
                    // this activity and the ones below it in the task, and the routine overview
                    // C5N1E5 is then started fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Clearing the flag before the simulated click ensures the resume happens once per
            // stop and start cycle. The click rebuilds the timer from timeRemaining and announces
            // the resume.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled here only if it was actually running; a timer the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of closing the screen, it opens the close
        // dialog and pauses the countdown.
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of whichever timer is current; it clears the bar, plays the whistle and
     * speaks the next exercise name if enabled, then moves to P11 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String texto1 = ejercicioNext;
            ttsManager.initQueue(texto + texto1);
        }
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner with DEVICE_ID registered as a test device. The listener callbacks are
     * empty, so loading or closing an ad changes nothing on this screen.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        //listens to banner ads events and let us know when an ad is loaded/clicked etc (optional)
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
        // The banner can be hidden but is never null once onCreate has looked it up; the null
        // check only covers lifecycle calls before that lookup.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //For set values on Shared Preference with Editor
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =    getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor  editor = pref.edit();
        return editor;

    }

    //get value of subscribe item details from preference
    public boolean  getSubscribeItemValueFromPref(String  SUBSCRIBE_ITEM)
    {
        SharedPreferences   perdetails = getPreferenceObject();
        return perdetails.getBoolean(SUBSCRIBE_ITEM,false);
    }

    ///Get Preference
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    //Set preference for item
    public void   saveSubscribeItemValueToPref(String  ITEM,boolean isSubscribed)
    {
        getPreferenceEditObject().putBoolean(ITEM, isSubscribed).commit();
    }

    /**
     * Name of the private preferences file that every subscription read and write in this class
     * uses.
     */
    public static final  String PREF_FILE = "MyPrfDB";
}
