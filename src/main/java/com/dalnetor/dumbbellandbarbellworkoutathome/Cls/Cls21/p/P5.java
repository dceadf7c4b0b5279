/*
 * Runs one timed exercise step on an Android screen. It shows the exercise GIF from assets and
 * counts down 50 seconds with a text and a progress bar. When the count ends it can play a whistle
 * and speak the exercise name, then opens M5 and clears the task. The pause, continue, next, back,
 * close and share buttons all work through the shared isPaused and isCanceled flags and the
 * timeRemaining value, and the continue button rebuilds a timer from timeRemaining. onStop halts a
 * running timer and marks it so onStart resumes it, and the bottom banner ad shows only when no
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the bottom banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file, mode 0 being MODE_PRIVATE, that holds one boolean per subscription
     * item code; it is separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /* preference */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * A code that was never saved reads as false, so an unset subscription counts as not
     * subscribed and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemCode){
        SharedPreferences prefs = getPreferenceObject();
        return prefs.getBoolean(itemCode,false);
    }
    /**
     * commit() writes synchronously, so a following read through getSubscribeItemValueFromPref
     * sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemCode,boolean isSubscribed){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemCode,isSubscribed).commit();
    }

    /* ADS */
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    /**
     * Set by every action that halts the countdown; a tick that sees it true cancels its timer
     * instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through next, back or the exit dialog, so the timer stops for
     * good and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that updated the views; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a timer that was running, which tells onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also scales the progress bar value in onTick.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the previous exercise, spoken when the back arrow returns to M4.
        ejercicio0Name = getResources().getString(R.string.z12);

        ejercicioName = getResources().getString(R.string.z13);
        ejercicioDesc = getResources().getString(R.string.Desc_z13);
        ejercicioGif = "z13.gif";
        // Passed to the detail screen under the "video" extra together with the title, description
        // and GIF name.
        ejercicioVideo = "GdptS7IsEnQ";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; on an IOException the view stays empty and
            // the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_21);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details sets isPaused, so the next tick cancels the timer. onStop then
        // leaves resumeOnStart false, and the countdown stays paused after returning until
        // continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView buttonInfoClases21 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Halts the GIF and timer the same way as the info row before showing the info
                // dialog.
                new DialogInfoClases21NoEquip(P5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Initializing SharedPref to retrieve user's preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 50-second length, so the timer below starts at 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as the value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened; 50 * 1000 fits easily in an int.
        final long timer = duration * 1000;

        // Ticks are requested every 100 ms, and onTick uses l as the milliseconds left.
        countDownTimer = new CountDownTimer(timer, 100) {

            @Override
            public void onTick(long l) {
                // A pause is noticed only at the next tick, which cancels the timer and leaves
                // timeRemaining at the last shown value.
                if (!isPaused && !isCanceled) {
                    // Updating the text of the timer view with current seconds
                    textView.setText(String.valueOf(l / 1000));

                    // With duration 50 the divisor is 500, so 50000 ms gives 100, 25000 gives 50
                    // and 499 gives 0: the share of time left in hundredths.
                    int value = (int) (l / (duration * 10));
                    progressBar.setProgress(value);
                    timeRemaining = l;
                }
                else {
                    // The user has paused the activity, so cancel the current timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle at the end of the timer, if enabled
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS speaks when timer ends
                if(sharedPref.getBoolean("voz",true)) {
                    final String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M5 does not return to this step.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown stays paused while the dialog is open; dismissing it does not
                // restart the timer, which needs the continue button.
                new DialogCerrarRutina(P5.this);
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
                // Sharing pauses the timer the same way, so coming back from the chooser leaves
                // the countdown paused.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView btnStart = (ImageView) findViewById(R.id.continuar);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The spoken prompt comes first; the timer is then rebuilt from timeRemaining.
            if (sharedPref.getBoolean("voz", true)) {
                final String texto = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(texto);
            }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one is made, so two timers never update
                // the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from the time left at
                // the last tick instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Updating the text of the timer view with current seconds
                            textView.setText(String.valueOf(l / 1000));

                            int value = (int) (l / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = l;
                        }
                        else {
                            // The user has paused the activity, so cancel the current timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //When the pause button is pressed...
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        // Only the flag is set here; the running timer cancels itself at its next tick.
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView nexro = (ImageView) findViewById(R.id.right);
        // Setting isCanceled stops the timer and keeps onStop from arranging a resume. finish()
        // closes only this activity, unlike the finishAffinity used when the count runs out.
        nexro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        // Same shutdown as the next arrow, but it goes to M4 and speaks the previous exercise
        // name.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again. A timer paused by
        // onStop resumes; one the user paused stays paused until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's logic, so it also speaks the continue prompt
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is halted and marked for resume; one already paused
        // or cancelled is left alone. Cancelling directly avoids depending on another tick
        // arriving while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key does not leave directly; it asks for confirmation like the close
        // button and pauses meanwhile.
        new P5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All work happens in the constructor, which builds, wires and shows the dialog, so callers
     * only create it with new.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside or the back key dismisses the dialog the same way as the close icon
            // and the continue button, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so onStop, which runs as this activity
                    // stops, does not arrange a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl21Act.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onCreate only when no subscription flag is set; otherwise the banner is hidden
     * and no ad is requested.
     */
    private void setUpBottomBanner()
    {
        // The request lists DEVICE_ID as a test device before being sent to the banner.
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
            }
            @Override
            public void onAdLoaded()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resume, pause and destroy are passed on to the ad view so it follows this activity's
        // lifecycle, including when it is hidden.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }
}
