/*
 * Runs one timed step of a workout screen. It shows the exercise title and an animated GIF read
 * from assets, counts down 50 seconds on a progress bar and a text timer, and then moves on to M5.
 * A shared isPaused/isCanceled pair controls the countdown: buttons and lifecycle callbacks set
 * these flags, and the running timer cancels itself on its next tick, leaving timeRemaining for
 * the continue button to restart from. onStop and onStart pause and resume through that same
 * continue button. Subscription flags in a private preference file decide whether the bottom
 * banner loads, and default preferences switch the whistle and the spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags. It is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Opens PREF_FILE in mode 0 (MODE_PRIVATE) through the application context rather than the
     * activity.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription counts as inactive until true has been
     * stored for its key.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean success result is ignored
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Default preferences: "pito" switches the finish whistle and "voz" the spoken cues, and both
     * count as on when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read only inside onTick, so setting either one stops the countdown at the
     * next tick, within about 100 ms, rather than at once. isCanceled also stops onStop from
     * arranging a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog only pauses; nothing in it restarts the timer, so the continue icon is
        // needed afterwards.
        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(P5.this);
            }
        });

        // ejercicio0Name is spoken by the left button, while ejercicioName is spoken on finish and
        // by the right button.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array for the view. On IOException the view gets
        // no bytes and the rest of the screen is still built.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pausing before the detail screen opens means onStop finds isPaused already true and does
        // not set resumeOnStart. On return the countdown therefore stays paused until continue is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent descr = new Intent(P5.this, DetailActCls.class);
                descr.putExtra("titulo", title);
                descr.putExtra("desc", desc);
                descr.putExtra("gif", gif);
                descr.putExtra("video", video);
                startActivity(descr);
            }
        });
        // Hides the indicators ejer11 to ejer15 on this screen.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden exactly when the monthly key is true. The nested biyearly and
        // yearly checks only repeat that hiding, so with monthly false an ad is requested whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //disable ads
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //disable ads
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //disable ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //enable ads
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length is fixed at 50 seconds, parsed from a string.
        String dauer0 = "50";

        duration = Integer.parseInt(dauer0);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialized before any initQueue call made by the timers or buttons below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 s becomes 50000 ms, with a tick every 100 ms.
        long timeRemain = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemain, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time to 100 down to 0. With 50 s
                    // and 25000 ms left, 25000/500 gives 50, and the text line above shows
                    // 25000/1000 = 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick cancelled the timer. It plays the whistle and speaks the
            // exercise name according to the preferences, empties the bar, and opens M5.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicioName;
                    ttsManager.initQueue(i);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M5 does not return to this step.
                finishAffinity();
            }
        }.start();

        final ImageView bt_close = findViewById(R.id.buttonClose);
        bt_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog's close and continue buttons only dismiss it, so the countdown
                // stays paused until the continue icon on this screen is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text store link; the countdown is paused
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String pause1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause1);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any old timer below keeps two timers from both writing timeRemaining
                // when continue is pressed during a running countdown.
                long timeRemain = timeRemaining;
                // This timer is created on every press of continue. Like the first timer, its
                // onFinish follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemain, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: remaining milliseconds / 500 for a
                            // 50 s step.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String i = ejercicioName;
                            ttsManager.initQueue(i);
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

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag, so the running timer cancels itself on its next tick and
                // timeRemaining keeps the value of the last unpaused tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause1);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused makes any pending tick cancel, and it
                // keeps onStop from scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicio0Name;
                    ttsManager.initQueue(i);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, which calls finishAffinity, finish closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicioName;
                    ttsManager.initQueue(i);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skips the rest of the countdown and goes straight to M5, without the whistle.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF and resumes a countdown paused by onStop; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; a user pause or a cancel
        // leaves resumeOnStart false. Calling cancel here stops the timer at once instead of
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog, pausing the countdown behind
        // it.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView bt_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bt_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bt_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bt_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops onStop from arranging a resume. The activity then finishes
                    // and the workout plan screen Clase6Nivel2Entreno2 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });
            bt_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false; it loads a
     * test-marked banner request into mBottomBanner.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                // Remove the following line to receive live ads.
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
     * Forwards resume to the banner. The null check covers a layout that has no av_bottom_banner
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Forwards pause to the banner alongside the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Releases the banner with the activity. It does not touch the countdown timer or the
     * text-to-speech manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
