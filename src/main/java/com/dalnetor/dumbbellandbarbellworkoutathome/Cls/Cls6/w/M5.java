/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 40 seconds with a progress bar and a seconds
 * label. When the count ends or the forward arrow is pressed it opens P6, and the back arrow opens
 * P5. One CountDownTimer field is shared by the start-up code and the continue button, and each
 * tick reads isPaused and isCanceled, so most actions stop the countdown by setting those flags.
 * timeRemaining holds the last ticked value so continue can rebuild the timer, and onStop/onStart
 * use resumeOnStart to pause and restart it across the screen going out of view. Ads appear only
 * while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Name of the private preference file holding the subscription flags; it is separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context is used, so every call opens the
     * same file under this name.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so an unknown subscription id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemDetail){
        return getPreferenceObject().getBoolean(itemDetail, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String itemDetail, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemDetail, value);
        editor.commit();
    }

    /**
     * Registered with addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Each timer tick checks these flags first and cancels itself if either is set, so the
     * countdown stops within one 100 ms tick. isCanceled marks that the screen is leaving, while
     * isPaused is a pause that continue can undo.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; continue builds its new timer
     * from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it scales both the timer length and the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Called when the countdown reaches zero. It empties the bar and plays the whistle and the
     * voice cue when those settings are on (both default to true when unset). It then replaces
     * this screen with P6 with no transition animation, and finish() keeps back from returning
     * here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true) == true) {

            String sn_named = getResources().getString(R.string.pausa);
            // The two strings are joined with no separator, so any spacing has to come from the
            // resource text.
            String finalStr = sn_named + ejercicioNext;
            ttsManager.initQueue(finalStr);


        }

        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise data for this screen: title, description, GIF asset name, a video identifier
        // passed on to the detail screen, and the next exercise's name used in voice cues.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z18);

        // The shared layout has more exercise icons than this screen uses; these five are hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo  = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before starting it. If the asset cannot be opened,
        // the exception is caught with no action and the screen carries on without setting the
        // bytes.
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final locals captured by the info listener below; they hold the values assigned above.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer_8 = findViewById(R.id.ejer5);
        ejer_8.setImageResource(R.drawable.ic_tool_8);

        /** Boton para botar detalles**/
        LinearLayout botInfo = findViewById(R.id.info);
        // Opening the details stops the GIF and sets isPaused, so the timer cancels at its next
        // tick. Because isPaused is already true, onStop does not set resumeOnStart, and the
        // countdown stays paused on return until continue is pressed.
        botInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Shared Preferences for Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40, so the first timer runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt ("40");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // The class info dialog pauses the countdown the same way the details button does.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6NoEquip(M5.this);

            }
        });




        ///para inhabilitar el bannner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Only when it is false is an ad loaded into it.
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
        /** Boton para botar ir a la siguiente actividad**/
        ImageView botContinuar = findViewById(R.id.continuar);

        // Continue resumes from the last recorded tick. It clears both flags, cancels any existing
        // timer and starts a new one for timeRemaining ms. Example: paused with 23456 ms left, the
        // label shows 23 and the bar 23456 / 400 = 58, and the new timer counts down from 23456.
        botContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer (timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            // Integer division truncates, so 39999 ms shows 39.
                            textView.setText (String.valueOf(millisUntilFinished / 1000));
                            int val = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining=millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when the voz setting is on or unset.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_named = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_named);
                }
            }
        });

        /** Boton para botar pausa**/
        ImageView botPausa = findViewById(R.id.pausa);
        // Pausing only sets the flag. The running timer cancels itself at its next tick, and
        // timeRemaining keeps the last displayed value for continue.
        botPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String sn_named = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_named);
                }
                isPaused = true;
            }
        });

        /** Boton para ir atras**/
        ImageView botLeft = findViewById(R.id.left);
        // Both flags are set before leaving, so the timer cancels at its next tick. Because
        // isCanceled is set, onStop does not mark the countdown for resuming.
        botLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_named = getResources().getString(R.string.pausa);
                    // The back cue announces this exercise's own name after the pause phrase.
                    String sn_named_next = ejercicioName;
                    String finalStr = sn_named + sn_named_next;
                    ttsManager.initQueue(finalStr);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();


            }
        });

        /** Boton para ir hacia adelante**/
        ImageView botRight = findViewById(R.id.right);
        // Same as the back arrow, but it announces and opens the next exercise, P6, just as the
        // end of the countdown does.
        botRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_named = getResources().getString(R.string.pausa);
                    String sn_named_next = ejercicioNext;
                    String finalStr = sn_named + sn_named_next;
                    ttsManager.initQueue(finalStr);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        /** Boton para salir de la rutina**/
        ImageView botClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. Dismissing the dialog leaves the countdown
        // paused until continue is pressed.
        botClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new M5.DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /** Boton compartir **/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing also pauses the countdown, then offers a plain-text message through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /** Progreso y contador en reversa cronometrando el tiempo**/
        progressBar = (ProgressBar) findViewById(R.id.progressBar) ;
        // The bar is drawn rotated by 180 degrees, so its fill is mirrored as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Avisos de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Exercise countdown, updated every 100 ms; moves on to the next activity when done
        countDownTimer = new CountDownTimer (duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText (String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 400, so 40000 ms gives 100, 20000 gives 50, and anything
                    // under 400 ms gives 0.
                    int val = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(val);
                    timeRemaining=millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        // A fresh interstitial is requested here and again after each one is closed, for use by
        // the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        /** Probabiidad de anuncio al finalizar serie**/

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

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
        // This runs on the first start too, when resumeOnStart is false. After onStop has
        // interrupted a running countdown, clicking continue rebuilds the timer from
        // timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is neither paused nor cancelled is marked for resuming. The timer
        // is cancelled directly here instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once. It opens the exit dialog and pauses the countdown while the
        // dialog is shown.
        new M5.DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation as soon as it is constructed, and callers keep no
     * reference to it. As an inner class, its buttons use the activity's preferences, interstitial
     * and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own background visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens Cl6Act and shows the interstitial only when the monthly flag is false. It
            // then sets isCanceled so onStop does not mark the countdown for resuming, and closes
            // both the dialog and this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent (getApplicationContext(), Cl6Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }


                    } else {


                        mInterstitialAd.show();
                        /** fin anuncio **/
                    }

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Loads the bottom banner with the test device registered. It is called only when the monthly
     * flag is false, and its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = null;
        adRequest = new AdRequest.Builder()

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
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Requests a fresh interstitial. It is called once from onCreate and again from onAdClosed
     * after each display.
     */
    private void requestNewInterstitial() {
        /** Interstitial Ad **/

        AdRequest adRequest = null;

        adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();

        mInterstitialAd.loadAd(adRequest);


    }



}
