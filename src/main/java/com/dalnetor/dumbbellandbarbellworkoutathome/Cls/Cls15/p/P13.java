/*
 * Runs one timed exercise screen. It shows a title and an animated GIF read from assets, then
 * counts down 40 seconds with a text readout and a progress bar. At the end it plays a whistle and
 * speaks the exercise name, depending on two stored toggles, and starts M13. Pause, info, share,
 * close and back all set isPaused, so the running timer cancels itself on its next tick and leaves
 * the last remaining time in timeRemaining; the continue button then builds a fresh timer from
 * that value. onStop and onStart use resumeOnStart to halt a running countdown while the screen is
 * hidden and resume it afterwards, and a bottom ad banner is loaded unless a stored subscription
 * flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Taken from the layout in onCreate even when it is hidden, so the lifecycle methods at the
     * bottom still forward pause, resume and destroy to it.
     */
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that store the whistle and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Text and asset names for this exercise; ejercicio0Name is the name spoken when the left
     * button moves to M12.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private GifImageView gifImageView;


    // Create the text view
    private TextView textView;

    // Create the progress bar
    private ProgressBar progressBar;

    // Create the shared preferences
    private SharedPreferences sharedPref;

    // Duration in seconds
    private int duration;

    /**
     * Created and initialised in onCreate; every spoken cue goes through its initQueue method.
     */
    private TTSManager ttsManager = null;

    /**
     * When true, whichever timer is running cancels itself on its next tick; only the continue
     * button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so ticks stop and onStop does not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each tick that runs; the continue button restarts from this value, and it stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and cleared by onStart as it
     * resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0); // 0 - for private mode
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * A flag that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        return getPreferenceObject().getBoolean(keyFlag, false);
    }
    /**
     * commit writes to storage synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value){
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        InputStream inputStream = null;

        // The whole GIF asset is read into a byte array and handed to the view; if opening or
        // reading fails, the screen carries on without the animation.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            AssetManager assetManager = getAssets();
            inputStream = assetManager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it in the red colour resource.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);

        // Final copies so the anonymous click listener below can put them into the intent extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the animation and the countdown before opening DetailActCls with the four extras;
        // when the user comes back, onStop has already seen isPaused, so the countdown waits for
        // the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent( P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Pauses in the same way before showing the info dialog.
        ImageView infoNum = findViewById(R.id.buttonInfoClases);
        infoNum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases15NoEquip(P13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is false the banner is loaded, whatever the
        // other two flags hold; the nested checks run only when it is true, and they only set GONE
        // again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Setup AdView object
            setUpBottomBanner();
        }

        TextView titu = findViewById(R.id.textPausa);
        titu.setText(R.string.preparate);

        // Initialize the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is fixed at 40 seconds
        duration = Integer.parseInt("40");

        // Initialize the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the fill shrinks toward the opposite edge as
        // progress falls.
        progressBar.setRotation(180);

        // Initialize the text view
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize the CountDownTimer
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration * 1000, 100) {
            // Runs only while neither flag is set; otherwise the timer cancels itself, which is
            // how the pause and leave actions stop it without holding a reference to it.
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the progress bar
                if (!isPaused && !isCanceled) {
                    // Update the text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40 000 ms left gives 100, 20 000
                    // gives 50 and 399 gives 0; the text shows whole seconds rounded down, so 39
                    // 999 ms reads 39.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // "pito" and "voz" default to true, so the whistle and the spoken name play unless the
            // user has turned them off.
            @Override
            public void onFinish() {
                // Play the whistle
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Update the progress bar
                progressBar.setProgress(0);

                // Go to the next exercise
                Intent intent = new Intent( P13.this, M13 .class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the plain finish used by the arrow buttons, finishAffinity also finishes
                // the activities below this one in the task that share its affinity.
                finishAffinity();
            }
        };

        // Start the CountDownTimer
        countDownTimer.start();

        // Create the close button
        ImageView boton = findViewById(R.id.buttonClose);
        // The dialog is shown first; the pause flag then stops the timer on its next tick.
        boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new P13.DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Create the share button
        ImageView compartir = findViewById(R.id.buttonShare);
        // Pauses before leaving the screen for the system share chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Create the continue button
        ImageView continu = findViewById(R.id.continuar);
        // Resumes the countdown by replacing the timer, because a cancelled timer is not restarted
        // here; it clears both flags first so the new timer's ticks are not cancelled.
        continu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Taken before the old timer is cancelled, so the new timer starts from the last
                // recorded tick.
                final long textTime = timeRemaining;
                // Cancelling the old timer stops it from ticking alongside the new one and
                // overwriting timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar picks up where it
                // stopped; for example, 25 000 ms left gives 25 000 / 400 = 62.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(textTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update the progress bar
                        if (!isPaused && !isCanceled) {
                            // Update the text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same end sequence as the first timer: optional whistle and spoken name,
                    // reset bar, then M13 with finishAffinity.
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Update the progress bar
                        progressBar.setProgress(0);

                        // Go to the next exercise
                        Intent intent = new Intent( P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // Start the CountDownTimer
                countDownTimer.start();

            }
        });

        // Create the pause button
        ImageView pausa = findViewById(R.id.pausa);
        // Only the flag changes here; the running timer notices it on its next tick and cancels
        // itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Create the left button
        ImageView izquierda = findViewById(R.id.left);
        // Both flags are set so any running timer stops on its next tick and onStop does not
        // schedule a resume while this screen closes.
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent( P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, so the activities below this one stay in the back stack.
                finish();

            }
        });

        // Create the right button
        ImageView derecha = findViewById(R.id.right);
        // Skips ahead to M13 like a natural finish, but without the whistle and with finish
        // instead of finishAffinity.
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent( P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /**
     * The animation restarts on every start, including after a pause; the countdown restarts only
     * if onStop interrupted it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so resuming after the screen was hidden also speaks
            // the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that was still running is marked for resume and cancelled at once, rather than
     * left to run while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave straight away; it asks through the close dialog and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new P13.DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog from its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context mContext){
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by the close and continue buttons only hides the dialog; the
            // countdown stays paused until the screen's continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Dialog close button
            ImageView boton = dialog.findViewById(R.id.buttonCerrar);
            // Dialog exit button
            Button salir = dialog.findViewById(R.id.buttonSalir);
            // Dialog continue button
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Close button click listener
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // Exit button click listener
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled before finishing keeps onStop from scheduling a resume
                    // for this closing screen.
                    isCanceled = true;
                    finish();
                    // Leaves the exercise flow for Cl15Act.
                    startActivity(new Intent(getApplicationContext(), Cl15Act.class));

                }
            });
            // Continue button click listener
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    //Load the bottom Ads
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad does not change the screen.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Ad Banner Resume condition
    @Override
    public void onResume() {
        // Lets the banner resume its work when the screen returns to the foreground.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Ad Banner Pause condition
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is paused, matching the resume above.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Ad Banner Destroy condition
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
