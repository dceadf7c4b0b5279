/*
 * An Android screen that runs one timed exercise: it shows the exercise name and an animated GIF
 * loaded from the app assets, then counts down 25 seconds on a text view and a rotated progress
 * bar. The countdown is driven by four shared fields (isPaused, isCanceled, timeRemaining,
 * resumeOnStart). The pause, info, close, share and back actions set isPaused, and the running
 * timer cancels itself on its next tick. The continue button restarts the timer from
 * timeRemaining. When the time runs out, or the right arrow is pressed, a "pausa" prompt plus the
 * next exercise name is spoken if voice is enabled, and P2 is opened. The bottom banner and
 * interstitial ads are only requested when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Passed as the test device to every ad request built here, for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of a private preferences file holding only the subscription flags. The voice ("voz")
     * and whistle ("pito") settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the timer start (duration * 1000 ms) and the progress
     * divisor (duration * 10).
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves or interrupts the exercise. A running timer sees it on its
     * next tick, at most about 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the left arrow, the right arrow and the dialog's exit button. Only continuar clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds shown by a tick. It is the start value continuar uses to
     * resume the countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the "pausa" string, with no separator between them, when moving on to P2.
     */
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is opened
     * regardless of the activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns whether the write succeeded.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With portrait locked, rotation never recreates the activity. The timer state lives only
        // in fields and is not saved to a Bundle.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //----EJERCICIOS---------------------------------------------------------------------------

        ejercicioName= getResources().getString(R.string.est_03);
        ejercicioDesc= getResources().getString(R.string.Desc_est_03);
        ejercicioGif="est_03.gif";
        ejercicioVideo="DZ3IEME3gsA";
        ejercicioNext= getResources().getString(R.string.est_06);

        // Hides icon slots 8 to 15 of the shared exercise layout. This screen fills only ejer1
        // further down.
        ejer8=(ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9=(ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10=(ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11=(ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12=(ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13=(ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14=(ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15=(ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView foto=(ImageView)findViewById(R.id.image);
        foto.setImageResource(R.drawable.est_clases_09);

        TextView titulo=(TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory, because GifImageView takes raw bytes. If the asset
        // cannot be opened, the IOException is caught and the rest of the screen still sets up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Copies captured by the info listener, which hands them to DetailActCls as the extras
        // "titulo", "desc", "gif" and "video".
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video =ejercicioVideo;

        ImageView fotoEjer1= (ImageView)findViewById(R.id.ejer1);
        fotoEjer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here means the countdown stays stopped while the detail screen is open.
                // onStop then leaves resumeOnStart false.
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);

                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        //---TIEMPO--------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds. Changing this number changes both the countdown length and the progress
        // scale below.
        duration= Integer.parseInt("25");

        //----PUBLICIDAD---------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch. When it is set the banner is hidden and no ad
        // is loaded; the inner checks only hide the same banner again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //----CONTINUAR----------------------------------------------------------------------------

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes from the paused state: both flags are cleared before the new timer
                // starts, otherwise its first tick would cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long start = timeRemaining;
                // The old timer is cancelled first, so that two timers never tick at once and race
                // on timeRemaining and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, starting from the saved remaining time rather than the full
                // duration.
                countDownTimer = new CountDownTimer(start, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 25 the divisor is 250, so 25000 ms remaining
                            // gives 100 and 12500 ms gives 50. The bar tracks the remaining
                            // fraction on a 0 to 100 scale.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the time remaining variable
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Start TTS when continuar icon is pressed

                if (sharedPref.getBoolean("voz",true)) {
                    // ttsManager is only created near the end of onCreate. That is still before
                    // any click can reach this listener.
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //----PAUSA--------------------------------------------------------------------------------

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Start TTS when pause icon is pressed
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // The running timer is not cancelled directly here; it stops itself on its next
                // tick once it sees isPaused.
                isPaused = true;
            }
        });

        //----IZQUIERDA Y DERECHA EJERCICIOS-------------------------------------------------------

        ImageView izquierda = (ImageView)findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating the object is enough.
                // The countdown stays paused whichever dialog button is used, until continuar is
                // pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused=true;
                // isCanceled is set as well as isPaused, so leaving through this arrow also stops
                // the countdown.
                isCanceled=true;

            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz",true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Example: the "pausa" string followed directly by the est_06 name, queued as
                    // one utterance.
                    String textToSpeak = siguiente + next;

                    ttsManager.initQueue(textToSpeak);
                }

                // Unlike onCountdownFinish, this path does not call finish(), so M1 stays on the
                // back stack below P2.
                Intent ejercicio = new Intent(M1.this,P2.class);
                startActivity(ejercicio);
                // Passing 0 and 0 removes the transition animation, so the step to the next screen
                // is instant.
                overridePendingTransition(0, 0);
            }
        });

        //----CERRAR-------------------------------------------------------------------------------

        ImageView cerrar2 = (ImageView)findViewById(R.id.buttonClose);
        cerrar2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                // Only pauses: the close dialog decides whether the exercise is actually left.
                isPaused=true;
            }
        });

        //----COMPARTIR----------------------------------------------------------------------------

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // Shares a plain-text store link through the system chooser. The countdown was
                // paused first, because the chooser covers the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //----CONTADOR-----------------------------------------------------------------------------

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are registered, but before any click can arrive. The
        // continue, pause and right-arrow paths all rely on it being non-null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long start = duration * 1000;
        // The initial countdown starts as soon as the screen is created, using the full 25000 ms.
        // Its tick logic matches the continuar copy.
        countDownTimer = new CountDownTimer(start, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the time remaining variable
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //----INTERSTITIAL-------------------------------------------------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested, so a loaded ad is ready for
        // the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener(){

            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    //----FUNCIONES----------------------------------------------------------------------------

    @Override
    protected void onStart() {
        // Runs on every return, including from the detail screen, so the GIF animates again; a
        // countdown paused by onStop resumes, one the user paused stays paused until continuar.
        super.onStart();

        // Resume the GIF when the activity starts
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a second onStart does not resume twice.
        // performClick also speaks the "sn_weiter" prompt if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. One that the user already
        // paused or cancelled stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly, since the activity is stopping and no tick should fire to
            // do it.
            countDownTimer.cancel();
        }

        // Pause the GIF when the activity stops
        gifImageView.stopAnimation();
    }


    //----ATRAS--------------------------------------------------------------------------------

    @Override
    public void onBackPressed(){

        // super.onBackPressed() is not called, so Back only opens the exit dialog and never closes
        // the screen by itself.
        new DialogCerrarRutina(M1.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {

        // The last tick stops short of zero, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" is set to false; a missing key counts as on.
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String textToSpeak2 = textToSpeak + next;

            ttsManager.initQueue(textToSpeak2);
        }

        // This is the same P2 transition as the right arrow. Here, however, finish() follows, so
        // M1 is removed from the back stack.
        Intent intent = new Intent(M1.this,P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    //----CERRAR RUTINA------------------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * A dialog that builds and shows itself in its constructor. Callers only create it and
         * never keep the reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When cancelable, Back or a touch outside the dialog dismisses it, the same as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled below stops M1's countdown so it does not go on to P2 behind the
                    // new screen, and M1 is then finished.
                    startActivity(new Intent(getApplicationContext(), C9Act.class));

                    // Only the monthly flag decides whether the interstitial is shown; the inner
                    // checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }

                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog. The countdown resumes only when the main continuar icon
            // is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    //----BANNER-------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // Each banner load builds a fresh request that names the test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, so it resumes when the screen is visible
        // and pauses when it is not.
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
        // Releases the banner's resources together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Also called from onAdClosed, so every dismissed interstitial is followed by a new load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
