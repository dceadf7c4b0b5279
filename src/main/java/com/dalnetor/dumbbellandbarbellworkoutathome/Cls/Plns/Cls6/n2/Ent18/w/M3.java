/*
 * Runs one timed exercise step of a workout: it shows the exercise name, a background and an
 * animated GIF from assets, counts down 35 seconds on a label and a progress bar, then opens P4
 * and announces the next exercise by text-to-speech. Buttons pause and resume the count, jump back
 * to P3 or ahead to P4, open exercise details, share, or open an exit dialog. Every timer reads
 * and writes the shared isPaused, isCanceled and timeRemaining fields: a paused or canceled timer
 * cancels itself on its next tick, and resuming builds a fresh timer from timeRemaining.
 * Subscription flags in a private preference file decide whether ads load, while the voice and
 * whistle settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 35 in onCreate; the full timer runs duration*1000 ms and
     * duration*10 ms make one percent of progress.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Holds only the subscription flags; the voice and whistle settings are read from the default
     * preferences kept in sharedPref instead.
     */
    public  final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return M3.this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = M3.this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Added to every ad request built in this class, both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /************ Function to get & save data from activity ************************************************************************************/
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that was never written, so a user with no stored subscription is
        // treated as unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }
    public  void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /*******************************************************************************************************************************************/

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when the screen moves forward to P4 by button or by
     * timeout.
     */
    String ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * Read on every tick; once set, the running timer cancels itself on its next tick, so the
     * count freezes at the last stored timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen; like isPaused it stops the timer, and only the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and is where the
     * continue button restarts the count.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running count, so onStart restarts it by clicking continue.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Locked to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The info dialog pauses the count; the dialog object is not kept, and nothing
                // here resumes the timer when it closes.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno18 dialogInfoRutina = new DialogInfoClases6Nivel2Entreno18(M3.this);
            }
        });

        /***** Informacion del Ejercicio **************************************/
        ejercicioName = getResources().getString(R.string.z51);
        ejercicioDesc = getResources().getString(R.string.Desc_z51);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z51.gif";
        ejercicioVideo = "_GCwqq-gKc4";
        ejercicioNext = getResources().getString(R.string.z12);
        /***** Fin de Informacion del Ejercicio *******************************/

        /***** Seteamos la imagen de fondo ************************************/
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        /***** Fin de Seteamos la imagen de fondo *****************************/

        /***** Seteamos el nombre del ejercicio *******************************/
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /***** Fin de Seteamos el nombre del ejercicio ************************/

        /***** Seteamos el gif del ejercicio **********************************/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into memory before animating; if it can't be opened the
        // IOException is caught and the view shows no animation, while the rest of setup goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}
        /***** Fin del gif del ejercicio **************************************/

        /***** Final para información del ejercicio ***************************/
        final String titulo_ = ejercicioName;
        // These final local copies, taken at this point, are what the info listener sends; later
        // changes to the fields would not reach the detail screen.
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });
        /***** Fin para información del ejercicio *****************************/

        //get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //establecemos el temportizador
        duration = Integer.parseInt("35");

        /***** Para publicidad ************************************************/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner
        // stays hidden whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        /***** Fin para publicidad ********************************************/

        /*****************************************************************************************************************************************************/
        // Botón continuar
        /*****************************************************************************************************************************************************/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both flags are cleared before the new timer starts, so its first tick is not
                // mistaken for a pause and cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Creamos un temporizador
                if (countDownTimer != null) {
                    // Any old timer is cancelled first, so two timers never write the label and
                    // progress bar at once.
                    countDownTimer.cancel();
                }
                // The new timer runs only for timeRemaining, picking up where the last unpaused
                // tick left off, with 100 passed as the tick interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives a percentage of the full duration: with duration 35 the
                            // divisor is 350, so 35000 ms left gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops itself here without updating
                            // timeRemaining, which keeps the value for the next resume.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts default to on when the voz setting was never saved.
                if(sharedPref.getBoolean("voz", true)){
                    String textIntro = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textIntro);
                }
            }
        });

        /*****************************************************************************************************************************************************/
        //boton pausa
        /*****************************************************************************************************************************************************/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only the animation stops at once; the timer ends on its next tick when it sees
                // isPaused.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String textIntro = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textIntro);
                }
                isPaused = true;
            }
        });

        /*****************************************************************************************************************************************************/
        // Botón JoystickLEFT
        /*****************************************************************************************************************************************************/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both flags are set so the running timer cancels itself instead of reaching
                // onCountdownFinish after this screen has been left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textIntro = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textIntro);
                }
                Intent intent = new Intent (M3.this, P3.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, and finish keeps this step off
                // the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*****************************************************************************************************************************************************/
        // Botón JoystickRIGHT
        /*****************************************************************************************************************************************************/
        ImageView right = (ImageView) findViewById(R.id.right);
        // Same exit as the timeout path in onCountdownFinish, but started by hand and without the
        // whistle.
        right.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textIntro = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textIntro);
                }

                Intent intent = new Intent (M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*****************************************************************************************************************************************************/
        // Botón cerrar
        /*****************************************************************************************************************************************************/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The dialog builds and shows itself in its constructor, so the new instance needs
                // no further use.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        /*****************************************************************************************************************************************************/
        // Botón compartir
        /*****************************************************************************************************************************************************/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Sharing pauses the count, and it stays paused after the chooser returns until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /*****************************************************************************************************************************************************/
        // Temporizador e inicialización
        /*****************************************************************************************************************************************************/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as it empties.
        progressBar.setRotation( 180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializamos TextToSpeech
        ttsManager = new TTSManager();
        // Created after the listeners above, which is enough because they only use it when
        // clicked.
        ttsManager.init(this);

        // Creamos un temporizador
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first run counts the full duration*1000 ms, 35000 ms, and its tick body matches the
        // one built by the continue button.
        countDownTimer.start();

        // Loaded once here and again each time an ad is closed, so the exit dialog has one to
        // show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close prepares the next interstitial after one has been dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargamos una nueva publicidad
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even if the count is still paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume a count that
        // onStop did not interrupt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted and marked for resume; a count the user had paused
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of calling super, so the back key never
        // closes this screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer finishes without being cancelled; it resets the bar and hands over
     * to P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle, like the voice, defaults to on when the pito setting was never saved.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String textIntro = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textIntro);
        }
        // Same navigation as the right button: P4 opens without animation and this step is
        // finished.
        Intent intent = new Intent (M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //BottomAD
    private void setUpBottomBanner() {

        // The banner request carries the test device id and is loaded before the listener is
        // attached.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing here.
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
        // The banner is forwarded the activity's resume, pause and destroy events; the null check
        // covers a layout without the banner view.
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

    /*****************************************************************************************************************************************************/
    // DIALOG SALIR
    /*****************************************************************************************************************************************************/
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            // Uses the activity passed in as context, so the dialog belongs to this screen's
            // window.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside dismisses it like the close icon, and
            // isPaused stays set either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar  = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir      = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Closing only dismisses; the count stays paused until the continue button on
                    // the main screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Opens the plan screen; isCanceled below stops the timer, and this one is
                    // finished at the end.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class);
                    startActivity(intent);
                    /*****************************************************************************************************************************************************/
                    // MOSTRAR PUBLICIDAD
                    /*****************************************************************************************************************************************************/
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick, so it cannot move on to P4 once this
                    // screen is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Continuing here only dismisses the dialog and does not restart the timer or
                    // animation.
                    dialog.dismiss();
                }
            });

            // Shown from the constructor, which is why callers only create the object.
            dialog.show();
        }
    }

    /*****************************************************************************************************************************************************/
    // AD INTERSTICIAL
    /*****************************************************************************************************************************************************/
    private void requestNewInterstitial() {
        // Each request carries the test device id, like the banner request, and loads the next
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
