/*
 * Runs one timed step of a workout routine: it shows the exercise title, a looping GIF read from
 * the app's assets and a 40-second countdown on a progress bar, and when the countdown ends it
 * plays a whistle, speaks the exercise name and opens M9. The timer, the buttons and the lifecycle
 * callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart fields. Pausing only
 * sets a flag; the timer cancels itself on its next tick. Resuming replaces the timer with a new
 * one started from timeRemaining. A bottom ad banner loads unless the monthly subscription flag is
 * stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity
{
    private int duration; //in seconds
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager        ttsManager = null;
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Set by every control that interrupts the exercise; the running timer checks it on each tick
     * and cancels itself, so it only becomes false again through the continue button.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left this screen on purpose (previous, next or exit), so onStop must not
     * schedule a resume and any leftover tick stops the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button builds its
     * new timer from this value, and it stays 0L until the first such tick.
     */
    private long    timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that countdown
     * but not one the user paused.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8;
    ImageView ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    //admob
    private AdView mBottomBanner;

    //TEST_DEVICE id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds one boolean per subscription id; it is separate from
     * the default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //getting the value of the item purchased
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //editor for shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Pref. getting the value of the item purchased
    public boolean getSubscribeItemValueFromPref(String MYSKUValue) {
        SharedPreferences pref = getPreferenceObject();
        // An id that was never saved reads as false, so the app counts as not subscribed until a
        // true value has been written.
        return pref.getBoolean(MYSKUValue, false);
    }

    //Set the value of the item purchased to shared preferences
    public void saveSubscribeItemValueToPref(String MYSKUValue, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit() writes synchronously, and its boolean result is not checked.
        prefEditor.putBoolean(MYSKUValue,value).commit();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Portrait is fixed, so a rotation never recreates the activity and never starts a second
        // countdown.
        this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        this.setContentView(R.layout.activity_clase_ejercicio );

        //EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.z37);

        //EJERCICIO ACTUAL
        ejercicioName = getResources().getString(R.string.z40);
        ejercicioDesc = getResources().getString(R.string.Desc_z40);
        ejercicioGif = "z40.gif";
        ejercicioVideo = "Mg-fZKe2OuA";

        //OCULTAR ICONOS SOBRANTES
        ejer11 = findViewById(R.id.ejer11);
        // Icons ejer11 to ejer15 are not part of this routine's row, so they are removed from the
        // layout rather than only made invisible.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //TITULO EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        //TITLE BAR selected color
        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the colorRojo colour, which marks ejer9
        // as the current step.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGE
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        //DETAIL INFO EJERCICIO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view )
            {
                // The countdown pauses before the detail screen opens; because isPaused is already
                // true, onStop will not set resumeOnStart, so the timer stays paused when the user
                // comes back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent( P9.this, DetailActCls.class );
                intent.putExtra("titulo", title );
                intent.putExtra("desc", desc );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity( intent );
            }
        } );

        //EQUIPAMIENTO
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view )
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The constructor builds and shows the dialog itself, so the new object is not
                // kept.
                new DialogInfoClases7NoEquip(P9.this);
            }
        } );

        //ANUNCIO
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);

        //COMPROBAR COMPRA
        if ( getSubscribeItemValueFromPref( SubsActivity.monthlyId ) )
        {
            // The banner is hidden only when the monthly flag is true; the nested biyearly and
            // yearly checks run only in that case and leave it hidden either way, and every other
            // case loads an ad.
            mBottomBanner.setVisibility( View.GONE );
            if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) )
            {
                mBottomBanner.setVisibility( View.GONE );
                if ( getSubscribeItemValueFromPref( SubsActivity.yearlyId ) )
                {
                    mBottomBanner.setVisibility( View.GONE );
                }
            }
        }
        else
        {
            setUpBottomBanner(); //MOSTRAR ANUNCIOS
        }

        //PREPARATE
        TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        //TEMPORIZADOR
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length in seconds; the timer length and the progress percentage below both
        // derive from it.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // One TTSManager is shared by every spoken cue on this screen: the finish, pause, resume
        // and navigation announcements.
        ttsManager = new TTSManager();
        ttsManager.init( this );

        // Counts duration * 1000 = 40000 ms in 100 ms ticks; the continue button later replaces
        // this instance with a new one built from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100)
        {
            @Override
            public void onTick( long millisUntilFinished )
            {
                // A paused or cancelled state is only noticed here, so the timer stops up to one
                // tick after a button sets the flag, and the display keeps the last value shown.
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Turns the remaining time into 0 to 100: with 20000 ms left, 20000 / (40 *
                    // 10) = 50; the integer division rounds down.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // Both cues default to on when the "pito" or "voz" setting has never been saved.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String text_to_speak = ejercicioName;
                    ttsManager.initQueue(text_to_speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so after M9 opens, Back does not return to this routine.
                finishAffinity();
            }
        }.start();

        //CERRRAR RUTINA
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // The dialog appears first and the countdown pauses when its next tick sees
                // isPaused.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE APP
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view )
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            } } );

        //SEGUIR TEMPORIZADOR
        ImageView seguir = findViewById(R.id.continuar);
        seguir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if ( sharedPref.getBoolean( "voz", true ) )
                {
                    String text_to_speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_to_speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps a timer that is still running from ticking
                // alongside the new one, which would otherwise call onFinish and open M9 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last saved remaining time, so a step paused at 12400 ms resumes
                // with 12 seconds shown; the percentage still divides by the full duration, so the
                // bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    @Override
                    public void onTick( long millisUntilFinished )
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // Like the first timer, the resumed timer follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String text_to_speak = ejercicioName;
                            ttsManager.initQueue(text_to_speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR TEMPORIZADOR
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                gifImageView.stopAnimation();
                // Stopping the GIF and setting the flag is enough; the timer object is left
                // running until its next tick cancels it.
                isPaused = true;
                if ( sharedPref.getBoolean( "voz", true ) )
                {
                    String text_to_speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_to_speak);
                }
            }
        });

        //ACTIVIDAD ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                isPaused = true;
                // Both flags are set before the screen changes so that the old timer stops and
                // onStop does not arrange a resume.
                isCanceled = true;
                if ( sharedPref.getBoolean( "voz", true ) )
                {
                    String text_to_speak = ejercicio0Name;
                    ttsManager.initQueue(text_to_speak);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Only this activity finishes, unlike the end of the countdown, which calls
                // finishAffinity.
                finish();
            }
        });

        //ACTIVIDAD SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean( "voz", true ) )
                {
                    String text_to_speak = ejercicioName;
                    ttsManager.initQueue(text_to_speak);
                }
                // Skipping ahead opens the same screen the countdown opens at its end, but without
                // the whistle.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for resume; a paused
        // or cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for a tick, so no tick or
            // onFinish runs while the screen is hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so Back never leaves the screen directly; the user must confirm in
        // the dialog, and the countdown stays paused until continue is pressed.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner()
    {
        // The request marks DEVICE_ID as a test device for the Mobile Ads SDK; the listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
        mBottomBanner.loadAd( adRequest );
        mBottomBanner.setAdListener( new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // AdView needs the activity's resume, pause and destroy events passed on; the null check
        // covers a lifecycle call that comes before onCreate has assigned the banner.
        if( mBottomBanner != null )
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if( mBottomBanner != null )
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if( mBottomBanner != null )
            mBottomBanner.destroy();
    }

    /**
     * An inner, non-static class, because its buttons set the activity's isCanceled field and call
     * the activity's finish and startActivity.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog( context );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Cancelable, so Back or a tap outside closes it just like the close and continue
            // buttons; in each case the countdown stays paused.
            dialog.setCancelable( true );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            dialog.setContentView( R.layout.dialog_cerrar_rutina );

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view )
                {
                    dialog.dismiss();
                }
            } );

            salir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view )
                {
                    // isCanceled stops any remaining tick and keeps onStop from scheduling a
                    // resume before the routine screen Cl7Act opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Cl7Act.class));
                }
            } );

            continuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view )
                {
                    // Only the dialog closes; the step's countdown stays paused until the continue
                    // control on the screen is pressed.
                    dialog.dismiss();
                }
            } );

            dialog.show();
        }
    }
}
